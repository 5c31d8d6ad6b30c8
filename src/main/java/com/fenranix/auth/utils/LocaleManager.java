package com.fenranix.auth.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The SDK language: TW=0 (zh-rTW), EN=1 (default values), JP=2 (ja). setDeviceLanguage applies
 * a locale to the app and remembers it for the whole process; getLocalizedResources gives the
 * strings of that language (or of the language stored by SharedPreferencesUtils.setSdkLanguage,
 * after a restart) whatever locale the given Context has.
 */
public class LocaleManager {

    public static final int LANGUAGE_TW = 0;
    public static final int LANGUAGE_EN = 1;
    public static final int LANGUAGE_JP = 2;

    private static Locale sdkLocale;

    private LocaleManager() {
    }

    public static Locale selectLocale(int language) {
        switch (language) {
            case LANGUAGE_TW:
                // zh-TW is the locale isTWLanguage checks for.
                return Locale.TAIWAN;
            case LANGUAGE_EN:
                return Locale.ENGLISH;
            case LANGUAGE_JP:
                return Locale.JAPAN;
            default:
                // Unknown values fall back to the current default locale, which setDeviceLanguage
                // may already have changed.
                return Locale.getDefault();
        }
    }

    /**
     * The help-desk language tag of an SDK language: "zh-TW", "en" or "ja".
     */
    public static String getGarriMexLanguage(int language) {
        switch (language) {
            case LANGUAGE_TW:
                return "zh-TW";
            case LANGUAGE_JP:
                return "ja";
            default:
                // EN and any unknown value both map to "en".
                return "en";
        }
    }

    @SuppressWarnings("deprecation")
    public static void setDeviceLanguage(Context context, Locale locale) {
        sdkLocale = locale;
        // This changes the default for the whole process, which the isTWLanguage and isJPLanguage
        // fallbacks also read.
        Locale.setDefault(locale);
        // Uses the application's Resources so the change reaches every component that shares them.
        Resources resources = context.getApplicationContext() != null
                ? context.getApplicationContext().getResources() : context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Updates the shared Resources in place. createConfigurationContext would only give a
        // separate copy.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Resources getLocalizedResources(Context context) {
        Locale locale = getLocale(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Builds a new Context on each call. The given Context's own Resources stay unchanged.
        return context.createConfigurationContext(configuration).getResources();
    }

    public static boolean isTWLanguage() {
        // Before any language is set, this falls back to Locale.getDefault.
        Locale locale = sdkLocale != null ? sdkLocale : Locale.getDefault();
        return "zh".equals(locale.getLanguage()) && "TW".equals(locale.getCountry());
    }

    public static boolean isJPLanguage() {
        Locale locale = sdkLocale != null ? sdkLocale : Locale.getDefault();
        return "ja".equals(locale.getLanguage());
    }

    private static Locale getLocale(Context context) {
        if (sdkLocale == null) {
            int language = new SharedPreferencesUtils(context).getSdkLanguage();
            // -1 (unset) and other negative values use the Context's first locale. That result is
            // not cached, so a language stored later is still picked up.
            if (language >= LANGUAGE_TW) {
                // Cached for the process, so a later setSdkLanguage takes effect only after
                // setDeviceLanguage or a restart.
                sdkLocale = selectLocale(language);
            } else {
                return context.getResources().getConfiguration().getLocales().get(0);
            }
        }
        return sdkLocale;
    }
}
