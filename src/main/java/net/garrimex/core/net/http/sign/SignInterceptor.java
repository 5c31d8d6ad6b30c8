/*
 * Signs outgoing OkHttp requests. Except for a fixed set of unsigned endpoints, each request gets
 * a fresh random nonce, a server-adjusted timestamp and the resulting signature as headers before
 * it proceeds.
 */
package net.garrimex.core.net.http.sign;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import net.garrimex.session.ApiEndpoints;

/**
 * A {@link Interceptor} that generates sign to identify caller of an request.
 *
 */

public class SignInterceptor implements Interceptor {

    private boolean isExcluded(String requestUrl) {
        List<String> exclusions = Arrays.asList(
                ApiEndpoints.FIRST_UNSIGNED_URL,
                ApiEndpoints.SECOND_UNSIGNED_URL,
                ApiEndpoints.THIRD_UNSIGNED_URL,
                ApiEndpoints.FOURTH_UNSIGNED_URL);
        // Matching is exact on the whole URL string after trimming, so an excluded endpoint with
        // any added query string is still signed.
        return exclusions.contains(requestUrl.trim());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (isExcluded(request.url().toString())) {
            return chain.proceed(request);
        }
        String nonce = UUID.randomUUID().toString();
        // Uses ServerClock rather than the local clock, so the timestamp reflects the last synced
        // server offset.
        long timestamp = ServerClock.currentTime();
        String sign = SignGenerator.sign(request, nonce, timestamp);
        request = request.newBuilder()
                .addHeader("X-SV", "2.0")
                .addHeader("nonce", nonce)
                .addHeader("timestamp", String.valueOf(timestamp))
                .addHeader("sign", sign)
                .build();
        return chain.proceed(request);
    }
}
