package com.xy.android.earlychildhood.http;

import android.content.Context;
import android.preference.PreferenceManager;

import com.xy.android.earlychildhood.R;

/**
 * Where the app's server lives. The address is a setting, not code: the default preference
 * "server_url", or else the server_url resource (res/values/config.xml).
 */
public class ServerUrls {

    /**
     * The base URL the API method names are appended to, e.g. base + "suggestion".
     */
    public static String getBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("server_url", context.getString(R.string.server_url));
    }
}
