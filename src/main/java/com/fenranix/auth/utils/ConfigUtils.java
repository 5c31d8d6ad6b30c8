/*
 * Each getConfig call resolves the config path against the base url setting, builds its own OkHttp
 * client and enqueues one GET. OkHttp runs onResponse or onFailure on its own background thread,
 * so parsing happens there and only the listener call is moved to the main thread. A missing "ip"
 * or "country" field reaches the listener as null.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the SDK back end (setting R.string.sdk_base_url) for this device's public ip and country.
 * The result comes on the main thread through ConfigListener; on failure it is only logged and
 * the listener is not called.
 */
public class ConfigUtils {

    /**
     * Relative path with no leading slash: HttpUrl.resolve appends it when the base url ends in
     * "/", and replaces the base's last path segment when it does not.
     */
    private static final String CONFIG_PATH = "supersdk/Config/getConfig";

    public interface ConfigListener {
        void onConfig(String ip, String country);
    }

    private final Context context;
    private final Logger logger;

    public ConfigUtils(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    public void getConfig(ConfigListener listener) {
        // HttpUrl.get throws IllegalArgumentException when the setting is not an http or https
        // url, and that exception reaches the caller of getConfig instead of the log.
        HttpUrl url = HttpUrl.get(context.getString(R.string.sdk_base_url)).resolve(CONFIG_PATH);
        // Connect and read are each capped at 15 seconds, and a timeout arrives at onFailure.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.showLog(Logger.ERROR, "config api fail : " + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response and its body on every path, including the
                // early return.
                try (Response r = response) {
                    if (!r.isSuccessful() || r.body() == null) {
                        logger.showLog(Logger.ERROR, "config api fail : HTTP Status: " + r.code());
                        return;
                    }
                    // Malformed text (JsonSyntaxException) and a body that is not a JSON object
                    // (IllegalStateException) are both RuntimeExceptions, so they end in the catch
                    // below.
                    JsonObject json = JsonParser.parseString(r.body().string()).getAsJsonObject();
                    String ip = json.has("ip") ? json.get("ip").getAsString() : null;
                    String country = json.has("country") ? json.get("country").getAsString() : null;
                    // ip and country are effectively final locals, so the posted lambda can
                    // capture them.
                    new Handler(Looper.getMainLooper()).post(() -> listener.onConfig(ip, country));
                } catch (RuntimeException e) {
                    logger.showLog(Logger.ERROR, "config api fail : " + e.getLocalizedMessage());
                }
            }
        });
    }
}
