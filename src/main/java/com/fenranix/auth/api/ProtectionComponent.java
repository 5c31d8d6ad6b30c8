package com.fenranix.auth.api;

import android.content.Context;

import com.fenranix.auth.R;

import retrofit2.Retrofit;

/**
 * Retrofit client of the login server (ProtectionApi).
 * The base URL is the setting R.string.protection_base_url (res/values/settings_base.xml).
 */
public class ProtectionComponent {

    private static Retrofit instance;

    private ProtectionComponent() {
    }

    /**
     * There is one client per process. The base URL is read only on the first call, and contexts
     * passed later are ignored.
     */
    public static synchronized Retrofit getInstance(Context context) {
        if (instance == null) {
            instance = RetrofitComponent.build(context.getString(R.string.protection_base_url));
        }
        return instance;
    }
}
