// Stand-in for the Baidu location SDK (com.baidu.location.BDLocationListener): the callback of
// LocationClient, here fed from Android's LocationManager.
package com.baidu.location;

/**
 * Receives the results of a LocationClient.
 */
public interface BDLocationListener {

	/**
	 * A location result, or a result whose type says that no position was found.
	 */
	public void onReceiveLocation(BDLocation location);

	/**
	 * A points-of-interest result; never sent here.
	 */
	public void onReceivePoi(BDLocation location);
}
