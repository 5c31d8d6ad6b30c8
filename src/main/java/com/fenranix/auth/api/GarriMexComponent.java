package com.fenranix.auth.api;

import android.content.Context;

import com.fenranix.auth.R;

import retrofit2.Retrofit;

/**
 * Retrofit client of the help-desk tag server (GarriMexApi).
 * The base URL is the setting R.string.garrimex_base_url (res/values/settings_base.xml).
 */
public class GarriMexComponent {

    private static Retrofit instance;

    private GarriMexComponent() {
    }

    /**
     * There is one client per process. The base URL is read only on the first call, and contexts
     * passed later are ignored.
     */
    public static synchronized Retrofit getInstance(Context context) {
        if (instance == null) {
            instance = RetrofitComponent.build(context.getString(R.string.garrimex_base_url));
        }
        return instance;
    }
}
