package org.brisarex.android.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels. Both are 0 until initScreen() has run.
 */
public class ScreenState {
    private final Activity activity;
    private int screenWidth;
    private int screenHeight;

    public ScreenState(Activity activity) {
        this.activity = activity;
    }

    /** Reads width and height from the activity's display metrics. */
    public void initScreen() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
