// Stand-in for the analytics SDK (outside SDK, not available here): records nothing, only
// logs each call.
package c.d.c;

import android.content.Context;
import android.util.Log;

/**
 * Analytics SDK set-up calls made by MyApplication.initUmeng. Nothing is recorded or sent.
 */
public class b_2 {

    private static final String TAG = "AnalyticsStandIn";

    public static void s(boolean flag) {
        Log.d(TAG, "s(" + flag + ")");
    }

    /**
     * @param last the app passes null
     */
    public static void i(Context context, String appKey, String channel, int type, String last) {
        Log.d(TAG, "i(" + appKey + ", " + channel + ", " + type + ", " + last + ")");
    }
}
