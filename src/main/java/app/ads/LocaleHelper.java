/*
 * Holds one process-wide Locale and applies it to resources or to a themed context.
 */
package app.ads;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import java.util.Locale;

public abstract class LocaleHelper {

    private static Locale locale;

    public static void setLocale(Locale loc) {
        locale = loc;
        // A null locale is still stored, but the JVM default is left unchanged.
        if (loc != null) {
            Locale.setDefault(loc);
        }
    }

    public static void applyLocale(Application application, Configuration configuration) {
        // Works on a copy so the configuration passed in is not modified.
        Configuration copy = new Configuration(configuration);
        copy.locale = locale;
        Resources resources = application.getBaseContext().getResources();
        resources.updateConfiguration(copy, resources.getDisplayMetrics());
    }

    /**
     * Does nothing when no locale is stored; override configurations must be applied before the
     * context's resources are first used.
     */
    public static void applyLocaleOverride(ContextThemeWrapper context) {
        if (locale != null) {
            Configuration configuration = new Configuration();
            configuration.setLocale(locale);
            context.applyOverrideConfiguration(configuration);
        }
    }
}
