package com.xy.android.earlychildhood.http;

import android.content.Context;

import org.brisarex.android.http.HttpRequest;

/**
 * The app's HttpRequest: requests carry no login token.
 */
public class NoTokenHttpRequest extends HttpRequest {

    public NoTokenHttpRequest(Context context) {
        super(context);
    }
}
