package com.fenranix.auth.api;

import android.content.Context;

import com.fenranix.auth.R;

import retrofit2.Retrofit;

/**
 * Retrofit client of the error collection server (GcpApi).
 * The base URL is the setting R.string.gcp_base_url (res/values/settings_base.xml).
 */
public class GcpComponent {

    private static Retrofit instance;

    private GcpComponent() {
    }

    /**
     * There is one client per process. The base URL is read only on the first call, and contexts
     * passed later are ignored.
     */
    public static synchronized Retrofit getInstance(Context context) {
        if (instance == null) {
            instance = RetrofitComponent.build(context.getString(R.string.gcp_base_url));
        }
        return instance;
    }
}
