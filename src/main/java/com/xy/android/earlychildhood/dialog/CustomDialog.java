package com.xy.android.earlychildhood.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog showing the given view with the given theme. width and height are in px; 0 keeps the
 * theme's size.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        if (window != null && (width > 0 || height > 0)) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (width > 0)
                params.width = width;
            if (height > 0)
                params.height = height;
            window.setAttributes(params);
        }
    }
}
