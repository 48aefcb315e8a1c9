// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): the options of a
// LocationClient. The stand-in client reports Android's last known fix as it is, so none of these
// options changes its result and they are not kept.
package com.baidu.location;

/**
 * Options of a location request.
 */
public class LocationClientOption {
	/** Priority code: network location first. */
	public static final int NetWorkFirst = 2;

	public void setOpenGps(boolean openGps) {
	}

	/**
	 * Coordinate system of the results, e.g. "gcj02" or "bd09"; results here are the raw fix.
	 */
	public void setCoorType(String coorType) {
	}

	public void setServiceName(String serviceName) {
	}

	public void setAddrType(String addrType) {
	}

	/**
	 * Interval between scans in milliseconds; here each start() reports once.
	 */
	public void setScanSpan(int scanSpan) {
	}

	public void setPriority(int priority) {
	}

	public void disableCache(boolean disableCache) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	/**
	 * Time-out of one request in milliseconds; reading the last known fix does not wait.
	 */
	public void setTimeOut(int timeOut) {
	}
}
