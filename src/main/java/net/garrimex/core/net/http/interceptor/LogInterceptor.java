/*
 * Logs each completed exchange after the response arrives: the URL with three status markers, the
 * request payload, the headers with the authentication value masked, and the response body.
 * Requests whose path is empty or ends in a static-file extension are not logged. Errors while
 * logging are caught and printed, and the response from the chain is still returned.
 */
package net.garrimex.core.net.http.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Pattern;

import net.garrimex.core.net.http.body.HttpBodies;
import net.garrimex.core.net.http.crypto.CryptoUtils;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.GarriMexLog;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class LogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Proceeding before the try means errors from the call itself propagate, and only logging
        // errors are caught.
        Response response = chain.proceed(request);

        try {
            String path = requestPath(request.url());
            if (TextUtils.isEmpty(path) || isIgnoredPath(path)) {
                return response;
            }

            String requestPayload = "";
            if ("POST".equals(request.method()) && request.body() != null) {
                MediaType contentType = request.body().contentType();
                // Any subtype found inside the text "multipart/form-data", such as form-data,
                // skips body logging.
                if (contentType != null && !"multipart/form-data".contains(contentType.subtype())) {
                    byte[] bytes = HttpBodies.getRequestBodyBytes(request);
                    // Tries to decrypt the body; if neither the JSON object nor the JSON array
                    // view of the result has entries, the raw bytes are logged instead, which
                    // covers bodies that were not encrypted.
                    requestPayload = CryptoUtils.decryptToString(bytes);
                    if (!(JsonHelper.getJsonObject(requestPayload).length() > 0 || JsonHelper.getJsonArray(requestPayload).length() > 0)) {
                        requestPayload = new String(bytes);
                    }
                }
            }

            String responsePayload = HttpBodies.getResponseBody(response);
            String url = String.format(
                    "%s %s",
                    statusEmoji(request, response),
                    request.url()
            );
            JSONObject headers = JsonHelper.getJsonObject();
            for (int i = 0; i < request.headers().size(); i++) {
                String headerName = request.headers().name(i);
                // request.header returns the last value for that name, so a repeated header logs
                // one value.
                String headerValue = request.header(headerName);
                // never write the bearer token to the log
                if ("authentication".equalsIgnoreCase(headerName)) {
                    headerValue = "***";
                }
                JsonHelper.put(headers, headerName, headerValue);
            }
            GarriMexLog.json(url, requestPayload, headers.toString(), responsePayload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    private String statusEmoji(Request request, Response response) {
        // Each marker shows the first symbol when its check passes: success, encoded request,
        // encoded response.
        return String.format(
                "%s%s%s",
                HttpBodies.isSuccessResponse(response) ? "\uD83D\uDE80" : "❗",
                HttpBodies.isEncodedRequest(request) ? "\uD83D\uDE80" : "❗",
                HttpBodies.isEncodedResponse(response) ? "\uD83D\uDE80" : "❗"
        );
    }

    private boolean isIgnoredPath(String path) {
        for (String id : Arrays.asList(new String[0])) {
            if (id.contains(path.trim())) {
                return true;
            }
        }
        // Matches the whole path against a case-sensitive suffix, so /a.png is ignored but /a.PNG
        // is not.
        Pattern pattern = Pattern.compile(".*\\.(json|aiml|ini|jpg|jpeg|png|mp4)$");
        return pattern.matcher(path.trim()).matches();
    }

    private String requestPath(HttpUrl httpUrl) {
        String rootUrl = httpUrl.scheme() + "://" + httpUrl.host();
        String requestUrl = httpUrl.toString();
        String endpoint = requestUrl.replace(rootUrl, "");
        if (endpoint.contains("?")) {
            // With a query, only the part before the ? is kept, with a leading space; intercept
            // trims before its own ignore check, so /a.png?x=1 is still skipped.
            return " " + endpoint.substring(0, endpoint.indexOf("?"));
        } else if (isIgnoredPath(endpoint)) {
            // An ignored path becomes empty, so intercept skips the request.
            return "";
        }
        return endpoint;
    }
}
