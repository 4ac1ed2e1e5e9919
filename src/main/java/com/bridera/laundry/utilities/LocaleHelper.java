/*
 * Saves a language code under one key in the app's private preferences and builds contexts whose
 * configuration uses that locale. setLocale saves and then applies the code, while onAttach reads
 * the saved value. updateResources also sets the JVM-wide default Locale, so it affects more than
 * the context it returns.
 */
package com.bridera.laundry.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the language the user chose in the app's preferences and applies it to contexts. An empty
 * language keeps the device locale.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "selected_language";

    public static Context onAttach(Context context) {
        return onAttach(context, getLanguage(context));
    }

    /**
     * A saved value wins over defaultLanguage. The one-argument form passes the saved value or ""
     * as the default, so it ends up with the same result.
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        return updateResources(context, getPreferences(context).getString(SELECTED_LANGUAGE, defaultLanguage));
    }

    public static String getLanguage(Context context) {
        return getPreferences(context).getString(SELECTED_LANGUAGE, "");
    }

    public static Context setLocale(Context context, String language) {
        getPreferences(context).edit().putString(SELECTED_LANGUAGE, language).apply();
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        // An empty code returns the context as given and leaves Locale's default unchanged.
        if (language.isEmpty()) {
            return context;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // This returns a new context, and the caller must use it because the context passed in
        // keeps its old configuration.
        return context.createConfigurationContext(configuration);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Configurations.SharedPreferenceName, Context.MODE_PRIVATE);
    }
}
