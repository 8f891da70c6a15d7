package org.brisarex.android.util;

public final class LogUtil {
    /** Tags longer than this are rejected by Log.isLoggable before API 26. */
    private static final int MAX_TAG_LENGTH = 23;

    private LogUtil() {
    }

    /** The class's simple name, cut to 23 characters. */
    public static String makeLogTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }
}
