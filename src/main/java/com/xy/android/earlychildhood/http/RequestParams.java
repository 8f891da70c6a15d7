package com.xy.android.earlychildhood.http;

import android.content.Context;
import android.os.Build;

import com.xy.android.earlychildhood.BuildConfig;

import java.util.Map;

/**
 * Common request fields.
 */
public class RequestParams {

    /**
     * Adds the device model, Android version, app version and package name to the map and
     * returns the same map.
     */
    public static Map<String, String> addDeviceParams(Context context, Map<String, String> map) {
        map.put("device_model", Build.MODEL);
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("app_version", BuildConfig.VERSION_NAME);
        map.put("package", context.getPackageName());
        return map;
    }
}
