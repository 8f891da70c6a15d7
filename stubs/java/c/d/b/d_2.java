// Stand-in for the analytics SDK (outside SDK, not available here): records nothing, only
// logs each call.
package c.d.b;

import android.content.Context;
import android.util.Log;

/**
 * Analytics SDK entry points called by the app. Nothing is recorded or sent.
 */
public class d_2 {

    private static final String TAG = "AnalyticsStandIn";

    /**
     * The one option value the app passes to {@link #F(b_2)}.
     */
    public enum b_2 {
        AUTO
    }

    public static void F(b_2 option) {
        Log.d(TAG, "F(" + option + ")");
    }

    /**
     * Called from the app's BaseActivity.onPause.
     */
    public static void p(Context context) {
        Log.d(TAG, "p(" + context.getClass().getSimpleName() + ")");
    }

    /**
     * Called from the app's BaseActivity.onResume.
     */
    public static void t(Context context) {
        Log.d(TAG, "t(" + context.getClass().getSimpleName() + ")");
    }
}
