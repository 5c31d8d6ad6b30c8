package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmaps for saving web images. The network ones block: call them off the UI thread.
 */
public class BitmapUtil {

    /**
     * The whole tag appears in each log line of this class.
     */
    private static final String TAG = "UniSDK BitmapUtil";

    /** The image at url, or null. */
    public static Bitmap getRemoteBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read get 10 s each, so a stalled server fails after about 10 s and does
            // not hang the caller.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            // decodeStream gives null for data that is not an image, and the caller gets that null
            // as is.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "getRemoteBitmap: " + e.getMessage());
            return null;
        } finally {
            // conn is null only when the URL or openConnection failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** A long-pressed image: a network url, or the data url of an inline image. */
    public static Bitmap returnNetworkImageBitMap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return UriUtil.isHttpOrHttps(url) ? getRemoteBitmap(url) : base64ToBitmap(url);
    }

    /** Base64 image data, with or without a "data:image/...;base64," prefix; null if it is no image. */
    public static Bitmap base64ToBitmap(String data) {
        try {
            // Keeps what follows the first comma: "data:image/png;base64,AAAA" gives "AAAA".
            String base64 = data.contains(",") ? data.substring(data.indexOf(',') + 1) : data;
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            NgWebviewLog.e(TAG, "base64ToBitmap: " + e.getMessage());
            return null;
        }
    }
}
