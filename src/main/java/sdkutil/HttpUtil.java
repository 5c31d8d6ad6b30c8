package sdkutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * The limit applies to connecting and to each read separately, not to the whole request.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * HTTP GET of url, giving the response body as UTF-8 text. A status other than 200 throws
     * IOException. With isFilter the body is cut down to its JSON object, from the first '{' to
     * the last '}', dropping what a server or CDN puts around it (a BOM, a callback wrapper, a
     * trailing line); a body without an object is given back as it is.
     */
    public static String request(String url, boolean isFilter) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            // getResponseCode sends the request. HttpURLConnection follows redirects within one
            // protocol only, so a redirect between http and https shows up here as a 3xx and
            // throws.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http status " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // The whole body is read into memory before any filtering.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            String body = out.toString("UTF-8");
            if (isFilter) {
                int start = body.indexOf('{');
                int end = body.lastIndexOf('}');
                // end > start also rules out a '}' that comes before the first '{', leaving the
                // body as it is.
                if (start >= 0 && end > start) {
                    body = body.substring(start, end + 1);
                }
            }
            return body;
        } finally {
            // In finally, disconnect runs on the throw paths too, including the status check.
            conn.disconnect();
        }
    }
}
