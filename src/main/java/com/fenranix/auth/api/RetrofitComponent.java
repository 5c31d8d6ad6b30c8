package com.fenranix.auth.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenranix.auth.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the SDK back end (SuperSDKApi).
 * The base URL is the setting R.string.sdk_base_url (res/values/settings_base.xml).
 */
public class RetrofitComponent {

    /**
     * Each limit applies separately to connect, read and write. One call can therefore take longer
     * than 15 seconds in all.
     */
    private static final int TIMEOUT_SECONDS = 15;
    /**
     * Only the SDK client is cached here. build returns a new client on every call, and each other
     * component caches its own.
     */
    private static Retrofit instance;

    private RetrofitComponent() {
    }

    public static synchronized Retrofit getInstance(Context context) {
        if (instance == null) {
            instance = build(context.getString(R.string.sdk_base_url));
        }
        return instance;
    }

    /**
     * Package-private so every server client shares these timeouts and the Gson converter.
     * Retrofit rejects a base URL that does not end in "/".
     */
    static Retrofit build(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                // callbacks on the main thread, as Retrofit does on a device (the screens show
                // dialogs from them), also where Retrofit does not detect Android
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
