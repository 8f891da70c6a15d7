package com.xy.android.earlychildhood.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog showing the given view with the given theme. The window keeps the theme's size; width
 * and height are not used.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
    }
}
