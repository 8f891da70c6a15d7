package org.brisarex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts activities. A non-Activity context gets FLAG_ACTIVITY_NEW_TASK.
 */
public final class ActivityUtil {
    /** Extra that carries the title given to toActivity(ctx, cls, title). */
    private static final String EXTRA_FROM = "from";

    private ActivityUtil() {
    }

    public static void toActivity(Context ctx, Class<?> cls) {
        ctx.startActivity(intentFor(ctx, cls));
    }

    public static void toActivity(Context ctx, Class<?> cls, String title) {
        Intent intent = intentFor(ctx, cls);
        intent.putExtra(EXTRA_FROM, title);
        ctx.startActivity(intent);
    }

    /** Starts cls, then finishes ctx if it is an Activity. */
    public static void toActivityWithClose(Context ctx, Class<?> cls) {
        ctx.startActivity(intentFor(ctx, cls));
        if (ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
    }

    private static Intent intentFor(Context ctx, Class<?> cls) {
        Intent intent = new Intent(ctx, cls);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
