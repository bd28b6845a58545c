/*
 * Returns a context whose resources use a language code. setLocale reapplies the stored choice,
 * setNewLocale stores a new one first, and both go through updateResources.
 */
package net.melnero.leyard.planarhome.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import net.melnero.leyard.planarhome.data.PreferencesHelper;

/**
 * Applies the language the user chose, stored by PreferencesHelper, to a context's resources.
 */
public class LocaleUtils {

    public static Context setLocale(Context context) {
        return updateResources(context, PreferencesHelper.getInstance(context).getLanguage());
    }

    public static Context setNewLocale(Context context, String language) {
        PreferencesHelper.getInstance(context).putLanguage(language);
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // This changes the default locale for the whole JVM, not only for this context.
        Locale.setDefault(locale);
        // Copies the configuration, so the given context's own configuration is left as it is;
        // only the returned context carries the new locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
