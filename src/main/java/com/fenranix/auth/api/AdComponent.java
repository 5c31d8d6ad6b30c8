package com.fenranix.auth.api;

import android.content.Context;

import com.fenranix.auth.R;

import retrofit2.Retrofit;

/**
 * Retrofit client of the ad server (AdApi).
 * The base URL is the setting R.string.ad_base_url (res/values/settings_base.xml).
 */
public class AdComponent {

    private static Retrofit instance;

    private AdComponent() {
    }

    /**
     * There is one client per process. The base URL is read on the first call only, and contexts
     * passed later are ignored.
     */
    public static synchronized Retrofit getInstance(Context context) {
        if (instance == null) {
            instance = RetrofitComponent.build(context.getString(R.string.ad_base_url));
        }
        return instance;
    }
}
