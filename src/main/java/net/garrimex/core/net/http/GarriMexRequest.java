/*
 * Posts JSON bodies asynchronously through one shared OkHttp client and turns each outcome into a
 * single callback on the main thread. On the OkHttp thread, the response body is read and the
 * response is closed. The call is then sorted into a success, an HTTP error or an envelope error.
 * The Call is returned so the caller can cancel it.
 */
package net.garrimex.core.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import net.garrimex.core.net.http.body.HttpBodies;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.http.config.HttpConfig;
import net.garrimex.core.net.http.sign.ServerClock;
import net.garrimex.core.net.json.JsonHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Sends the help-desk requests through the client of {@link HttpConfig}. A success is judged by
 * the {flag, code} envelope of {@link HttpBodies#isSuccessResponse}; the callback gets the
 * decrypted body.
 */
public class GarriMexRequest {

    /**
     * Volatile, so the double-checked getInstance never hands out a partly built instance; the
     * client is created once, together with the instance.
     */
    private static volatile GarriMexRequest sInstance;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GarriMexRequest() {
        client = HttpConfig.createClient();
    }

    public static GarriMexRequest getInstance() {
        if (sInstance == null) {
            synchronized (GarriMexRequest.class) {
                if (sInstance == null) {
                    sInstance = new GarriMexRequest();
                }
            }
        }
        return sInstance;
    }

    public Call requestPostByJson(String url, JSONObject json, final ReqCallback<String> callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(HttpConfig.MEDIA_JSON, json.toString()))
                .build();
        Call call = client.newCall(request);
        // Both callbacks run on an OkHttp thread, never the main thread, so every result is sent
        // on through mainHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // a cancelled request was replaced or dropped on purpose: nobody waits for it
                if (call.isCanceled()) return;
                deliverFailure(callback, "", -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Every response, whether it succeeded or not, updates the server clock before
                // anything else.
                ServerClock.syncTime(response);
                final String body = HttpBodies.getResponseBody(response);
                boolean success = HttpBodies.isSuccessResponse(response);
                // The body is already held as a String, so closing here frees the connection
                // before the callback runs.
                response.close();
                // A non-2xx status reports the HTTP code and reason. A 2xx response whose envelope
                // fails reports the envelope's code, or -1 when the body has none.
                if (success) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onReqSuccess(body);
                        }
                    });
                } else if (!response.isSuccessful()) {
                    deliverFailure(callback, body, response.code(), response.message());
                } else {
                    JSONObject obj = JsonHelper.getJsonObject(body);
                    deliverFailure(callback, body, obj.optInt("code", -1), JsonHelper.optString(obj, "msg"));
                }
            }
        });
        return call;
    }

    /**
     * Posts to the main thread, as success does, so both callback methods run on the same thread.
     */
    private void deliverFailure(final ReqCallback<String> callback, final String body, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(body, code, msg);
            }
        });
    }
}
