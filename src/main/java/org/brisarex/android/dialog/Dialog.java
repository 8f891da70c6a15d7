package org.brisarex.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Messages (toasts), a two-button alert, and one progress dialog per context. Call on the main
 * thread.
 */
@SuppressWarnings("deprecation")
public final class Dialog {
    /**
     * Weak both ways: the dialog holds its context, so a strong value would keep the key alive.
     * A showing dialog stays reachable through its window.
     */
    private static final Map<Context, WeakReference<ProgressDialog>> PROGRESS =
            new WeakHashMap<Context, WeakReference<ProgressDialog>>();

    private Dialog() {
    }

    public static void showMessage(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context ctx, int resId) {
        showMessage(ctx, ctx.getString(resId));
    }

    /** A long toast when ms is above 2000, otherwise a short one. */
    public static void showMessage(Context ctx, String msg, long ms) {
        Toast.makeText(ctx, msg, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context ctx, int resId, long ms) {
        showMessage(ctx, ctx.getString(resId), ms);
    }

    /**
     * An alert with the message and two buttons. Back does not close it: the user must choose.
     */
    public static void showMessage(Context ctx, String msg, String positiveText,
            String negativeText, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(ctx)
                .setMessage(msg)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(false)
                .show();
    }

    /** Shows the message as a toast and finishes the activity. */
    public static void showMessageAndFinish(Activity activity, String msg) {
        showMessage(activity, msg);
        activity.finish();
    }

    public static void showMessageAndFinish(Activity activity, int resId) {
        showMessageAndFinish(activity, activity.getString(resId));
    }

    /** Shows a progress dialog with the message, replacing this context's previous one. */
    public static void showProgress(Context ctx, int resId) {
        closeProgress(ctx);
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setMessage(ctx.getString(resId));
        dialog.show();
        PROGRESS.put(ctx, new WeakReference<ProgressDialog>(dialog));
    }

    /** Dismisses and forgets this context's progress dialog, if any. */
    public static void closeProgress(Context ctx) {
        WeakReference<ProgressDialog> ref = PROGRESS.remove(ctx);
        ProgressDialog dialog = ref == null ? null : ref.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
