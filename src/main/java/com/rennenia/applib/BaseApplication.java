/*
 * Reads the stored language code at process start, sets it as the locale and applies it to the
 * app's resources, then re-applies it through LocaleHelper on each later configuration change.
 */
package com.rennenia.applib;

import android.app.Application;
import android.content.res.Configuration;

import com.rennenia.applib.preferences.LanguageStore;
import app.ads.LocaleHelper;

import java.util.Locale;

public class BaseApplication extends Application {

    public void applyLocale() {
        // The locale is built from the stored code and set before applyLocale runs on the base
        // context's current configuration.
        LocaleHelper.setLocale(new Locale(LanguageStore.getLanguage(this)));
        LocaleHelper.applyLocale(this, getBaseContext().getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Configuration changes after startup also go through LocaleHelper, not only the startup
        // configuration.
        LocaleHelper.applyLocale(this, configuration);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after the framework's own setup.
        applyLocale();
    }
}
