// Stand-in for the JPush SDK's base activity (cn.jpush.android.api.InstrumentedActivity): a plain
// Activity, as no push service is reachable here.
package cn.jpush.android.api;

import android.app.Activity;

/**
 * Activity whose lifecycle the push service follows.
 */
public class InstrumentedActivity extends Activity {
}
