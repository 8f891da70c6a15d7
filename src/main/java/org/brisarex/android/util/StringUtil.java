package org.brisarex.android.util;

public final class StringUtil {
    private StringUtil() {
    }

    /** True for null or for text that is empty after trimming. */
    public static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
