package com.rennenia.applib.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

/**
 * The language chosen on the settings screen, as a language code ("en", "de", ...).
 */
public class LanguageStore {

    /** Preference key the settings screen writes. */
    public static final String KEY = "language";

    /**
     * Without a choice, the device's language: the system configuration, which the app's own
     * locale changes leave alone.
     */
    public static String getLanguage(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
        if (language == null)
            language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        return language;
    }
}
