package org.brisarex.android.util;

import java.util.Locale;

/**
 * Chooses between an English and a Chinese text by the default locale's language.
 */
public final class I18n {
    private static boolean chinese;

    private I18n() {
    }

    /** Reads the default locale; T uses the language seen here. */
    public static void initialise() {
        chinese = "zh".equals(Locale.getDefault().getLanguage());
    }

    public static String T(String en, String zh) {
        return chinese ? zh : en;
    }
}
