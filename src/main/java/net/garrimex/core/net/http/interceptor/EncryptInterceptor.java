/*
 * OkHttp interceptor that replaces a POST body with its TeaCipher-encrypted bytes under
 * HttpConfig's stream media type, unless the full URL is on an exclusion list or encryption is
 * switched off through AppConfig. Requests with other methods and excluded requests pass through
 * unchanged.
 */
package net.garrimex.core.net.http.interceptor;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.garrimex.session.ApiEndpoints;
import net.garrimex.session.AppConfig;
import net.garrimex.core.net.http.config.HttpConfig;
import net.garrimex.core.net.http.body.HttpBodies;
import net.garrimex.core.net.http.crypto.CryptoUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class EncryptInterceptor implements Interceptor {

    // requests to these urls are sent without encryption
    private boolean isExcludedUrl(String url) {
        List<String> excludedUrls = Arrays.asList(
                ApiEndpoints.FIRST_PLAIN_URL,
                ApiEndpoints.SECOND_PLAIN_URL,
                ApiEndpoints.THIRD_PLAIN_URL,
                ApiEndpoints.FOURTH_PLAIN_URL,
                ApiEndpoints.FIFTH_PLAIN_URL
        );
        // Compares the whole URL string with its query included, so a listed URL that carries
        // extra parameters is still encrypted.
        return excludedUrls.contains(url.trim());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        if (isExcludedUrl(request.url().toString()) || AppConfig.encryptionDisabled) {
            return chain.proceed(request);
        }

        if ("POST".equals(request.method())) {
            // The encrypted length is the body length rounded up to a multiple of 8.
            byte[] bytes = CryptoUtils.encrypt(HttpBodies.getRequestBodyBytes(request));
            RequestBody requestBody = RequestBody.create(HttpConfig.MEDIA_OBJECT_STREAM, bytes);
            request = request.newBuilder().post(requestBody).build();
        }

        return chain.proceed(request);
    }
}
