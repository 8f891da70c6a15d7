/*
 * Keeps the app's settings (a first-open flag, an ad-display flag and the screen size) in the
 * default shared preferences, the same store MyInfo hands out. Setters write through apply(), so
 * getters see a new value at once while the disk write happens later.
 */
package org.brisarex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings in the default shared preferences.
 */
public class SharePreferenceUtil {
    /**
     * Other code reads this key straight from preferences by its literal text, so renaming it
     * would make stored values unreadable and reads would fall back to their defaults.
     */
    private static final String KEY_FIRST_OPEN = "isFirstOpen";
    private static final String KEY_AD_DISPLAY = "isAdDisplay";
    private static final String KEY_SCREEN_WIDTH = "screenWidth";
    private static final String KEY_SCREEN_HEIGHT = "screenHeight";

    private final SharedPreferences preferences;

    public SharePreferenceUtil(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** True until setFirstOpen(false). */
    public boolean isFirstOpen(Context context) {
        // The given context's default preferences are the same store as the field, so this sees
        // what setFirstOpen wrote.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_FIRST_OPEN, true);
    }

    public void setFirstOpen(boolean firstOpen) {
        preferences.edit().putBoolean(KEY_FIRST_OPEN, firstOpen).apply();
    }

    public void setScreenWidth(int width) {
        preferences.edit().putInt(KEY_SCREEN_WIDTH, width).apply();
    }

    public void setScreenHeight(int height) {
        preferences.edit().putInt(KEY_SCREEN_HEIGHT, height).apply();
    }

    /** 0 until a screen width was stored. */
    public int getScreenWidth() {
        return preferences.getInt(KEY_SCREEN_WIDTH, 0);
    }

    /** Stored flag, true when never set. */
    public boolean isAdDisplay() {
        return preferences.getBoolean(KEY_AD_DISPLAY, true);
    }
}
