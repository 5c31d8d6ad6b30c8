package net.garrimex.core.net.http.config;

import java.util.concurrent.TimeUnit;

import net.garrimex.core.net.http.interceptor.EncryptInterceptor;
import net.garrimex.core.net.http.interceptor.HeaderInterceptor;
import net.garrimex.core.net.http.interceptor.LogInterceptor;
import net.garrimex.core.net.http.sign.SignInterceptor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class HttpConfig {

    public static final MediaType MEDIA_OBJECT_STREAM = MediaType.parse("application/octet-stream");
    public static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The limit applies to connect, read and write each.
     */
    private static final int TIMEOUT_SECONDS = 15;

    /**
     * The one client of the help desk. Sign hashes the plain body, so it runs before Encrypt; Log
     * comes last to see the request as it goes out.
     */
    public static OkHttpClient createClient() {
        // Each call builds a new client with its own pool; GarriMexRequest makes only one.
        // Responses pass the interceptors in reverse order, so Log sees one before Encrypt handles
        // it.
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new SignInterceptor())
                .addInterceptor(new EncryptInterceptor())
                .addInterceptor(new LogInterceptor())
                .build();
    }
}
