package org.brisarex.android.util;

import android.content.Context;

public final class DensityUtil {
    private DensityUtil() {
    }

    /** dp to pixels for the context's screen density, rounded. */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
