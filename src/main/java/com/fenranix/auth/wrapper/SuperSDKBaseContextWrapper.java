package com.fenranix.auth.wrapper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import com.fenranix.auth.utils.LocaleManager;

/**
 * Base context of the SDK screens: resources and strings come in the language the game chose
 * with setSdkLanguage, whatever the device language is.
 */
public class SuperSDKBaseContextWrapper extends ContextWrapper {

    public SuperSDKBaseContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context context) {
        // Works on a copy, so only the locale changes and the base context's own configuration is
        // left as it is.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // LocaleManager holds the SDK language; its localized resources carry that locale.
        configuration.setLocale(LocaleManager.getLocalizedResources(context).getConfiguration().locale);
        // createConfigurationContext returns a new context; the base context keeps its own locale.
        return new SuperSDKBaseContextWrapper(context.createConfigurationContext(configuration));
    }
}
