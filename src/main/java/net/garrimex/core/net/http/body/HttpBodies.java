/*
 * Static helpers that read OkHttp request and response bodies and classify them. A body counts as
 * encoded only when an X-EV header is present and the content type is application/octet-stream.
 * getResponseBody passes such bodies to CryptoUtils for decryption, and isSuccessResponse parses
 * the result as JSON to check the server's own success fields. Failures are mostly swallowed and
 * turned into an empty value or false.
 */
package net.garrimex.core.net.http.body;

import net.garrimex.core.net.http.crypto.CryptoUtils;
import net.garrimex.core.net.json.JsonHelper;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONObject;

public class HttpBodies {

    public static byte[] getRequestBodyBytes(Request request) {
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            try {
                // Writing into an in-memory Buffer serialises the whole body. A failed write falls
                // through to an empty array.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                return buffer.readByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new byte[0];
    }

    public static String getRequestBodyString(Request request) {
        // Decodes with the platform default charset.
        return new String(getRequestBodyBytes(request));
    }

    /**
     * Requires an HTTP 2xx status and then a JSON body with either flag true and code 0 or 200, or
     * code 1 whatever the flag is. For example, {"flag":false,"code":1} succeeds, while
     * {"flag":false,"code":0} fails.
     */
    public static boolean isSuccessResponse(Response response) {
        if (!response.isSuccessful()) return false;
        JSONObject obj = JsonHelper.getJsonObject(getResponseBody(response));

        int code = obj.optInt("code");
        return (obj.optBoolean("flag") && (code == 0 || code == 200)) || code == 1;
    }

    public static boolean isEncodedResponse(Response response) {
        try {
            Headers headers = response.headers();
            // peekBody copies the body without consuming it, so the caller can still read the real
            // response body afterwards.
            ResponseBody peekBody = response.peekBody(Long.MAX_VALUE);
            return isEncodedBody(peekBody.contentType(), headers);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isEncodedRequest(Request request) {
        try {
            Headers headers = request.headers();
            RequestBody body = request.body();
            if (body != null) {
                return isEncodedBody(body.contentType(), headers);
            }
        } catch (Exception e) {
            // Suppress exceptions
        }
        return false;
    }

    public static String getResponseBody(Response response) {
        try {
            // The body is peeked here and peeked again inside isEncodedResponse. Each peek reads
            // an independent copy.
            ResponseBody peekBody = response.peekBody(Long.MAX_VALUE);

            if (isEncodedResponse(response)) {
                return CryptoUtils.decryptToString(peekBody.bytes());
            }
            return peekBody.string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any read or decryption failure yields an empty string rather than null.
        return "";
    }

    /**
     * A missing content type means not encoded, even if the X-EV header is present.
     */
    private static boolean isEncodedBody(MediaType contentType, Headers headers) {
        if (contentType != null) {
            boolean hasEvHeader = headers.get("X-EV") != null;
            boolean isBinaryContent = contentType.toString().contains("application/octet-stream");
            return hasEvHeader && isBinaryContent;
        }
        return false;
    }
}
