package org.brisarex.android.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar. From API 21 the window draws the bar itself in the given colour; the
 * translucent flag is cleared, since the window ignores the colour while it is set. Earlier
 * versions are left unchanged.
 */
public class SystemBarTintManager {
    private final Activity activity;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    /** Applies the colour resource when the tint is enabled. */
    @SuppressWarnings("deprecation")
    public void setStatusBarTintResource(int resId) {
        if (statusBarTintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(resId));
        }
    }
}
