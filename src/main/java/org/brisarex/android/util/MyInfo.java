package org.brisarex.android.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Gives a screen the app's default shared preferences (the same ones SharePreferenceUtil uses).
 */
public class MyInfo {
    private final SharedPreferences preferences;

    public MyInfo(Activity activity) {
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }
}
