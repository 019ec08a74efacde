/*
 * Builds a new context from a copy of the current configuration, so the context passed in keeps
 * its own locale.
 */
package net.lantavia.tarahoum;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives each screen a context whose resources and layout direction follow the given language.
 */
public class LocaleHelper {

    public static Context wrap(Context context, String language) {
        Locale locale = new Locale(language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // Direction comes from the locale, so a right-to-left language also flips the layout.
        config.setLayoutDirection(locale);
        return context.createConfigurationContext(config);
    }
}
