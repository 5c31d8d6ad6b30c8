/*
 * Builds a request signature. The fixed parameters, followed by either the normalized query (GET)
 * or the body text, are joined into one string. That string is then hashed with MD5 together with
 * a key derived from the app key and the timestamp.
 */
package net.garrimex.core.net.http.sign;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.Request;

import net.garrimex.core.net.http.body.HttpBodies;
import net.garrimex.core.net.http.crypto.CryptoUtils;
import net.garrimex.session.AppConfig;

public class SignGenerator {

    public static String sign(Request request, String nonce, long timestamp) {
        StringBuilder stringBuilder = new StringBuilder();
        appendParam(stringBuilder, "appId", AppConfig.appId);
        appendParam(stringBuilder, "nonce", nonce);
        appendParam(stringBuilder, "timestamp", String.valueOf(timestamp));
        // Any method other than GET, such as PUT or DELETE, takes the body path. A GET with no
        // query leaves the trailing "&" after timestamp at the end of the content.
        switch (request.method().toUpperCase()) {
            case "GET":
                appendQuery(stringBuilder, request.url().query());
                break;
            case "POST":
            default:
                appendBody(stringBuilder, request);
                break;
        }

        String signContent = stringBuilder.toString();
        // The key is derived from the timestamp, so the same content signed at different times
        // yields different signatures.
        String signKey = CryptoUtils.md5Hex(AppConfig.appKey + timestamp);
        return CryptoUtils.md5Hex(signContent + signKey);
    }

    private static void appendParam(StringBuilder stringBuilder, String key, String value) {
        stringBuilder.append(key).append("=").append(value).append("&");
    }

    private static void appendQuery(StringBuilder stringBuilder, String query) {
        String normalized = QueryNormalizer.normalize(query);
        if (!TextUtils.isEmpty(normalized)) {
            stringBuilder.append(normalized).append("&");
        }
    }

    private static void appendBody(StringBuilder stringBuilder, Request request) {
        if (request.body() == null) return;

        MediaType contentType = request.body().contentType();
        // The body is skipped when its subtype is a substring of "multipart/form-data", for
        // example "form-data". A body with subtype "json" is included, and a body with no content
        // type is skipped.
        if (contentType != null
                && !"multipart/form-data".contains(contentType.subtype())) {
            String body = HttpBodies.getRequestBodyString(request);
            if (!TextUtils.isEmpty(body)) {
                stringBuilder.append("body=").append(body);
            }
        }
    }
}
