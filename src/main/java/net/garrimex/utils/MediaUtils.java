/*
 * Loads a bitmap or a video frame on a two-thread pool and posts the result to the main thread,
 * where views and listeners are touched. scaleImageView reads a file: URI from disk, or anything
 * else by HTTP GET through one shared OkHttp client. It then sizes the ImageView to fit a bound
 * taken from another view's layout params. getImageForVideo writes a frame as a JPEG into the app
 * cache, under a name built from the URL's MD5, and reports its file URI. Failures are printed and
 * end the task with no callback.
 */
package net.garrimex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.crypto.CryptoUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads message images and video thumbnails off the main thread and shows them scaled.
 */
public class MediaUtils {

    private static final float MAX_SIZE_DP = 200f;
    /**
     * At most two loads run at once; the rest wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * Views and listeners are touched only through posts to this handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Shows the image of url (http(s) or file) in imageView, fitted inside the size of boundView
     * (the screen when it matches its parent, else 200 dp when it has no fixed size), keeping its
     * aspect ratio.
     */
    public static void scaleImageView(final String url, final ImageView imageView, final View boundView,
                                      final OnImageScaledListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                // A failed or undecodable load leaves the view untouched and the listener
                // uncalled.
                if (bitmap == null) return;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams bound = boundView.getLayoutParams();
                        int maxW = boundSize(imageView, bound == null ? 0 : bound.width, true);
                        int maxH = boundSize(imageView, bound == null ? 0 : bound.height, false);
                        // Example: boundView is 300 px wide with MATCH_PARENT height on a
                        // 1080x1920 screen, and the bitmap is 600x400. Then scale = min(300/600,
                        // 1920/400) = 0.5, so the view becomes 300x200. Scale is not capped at 1,
                        // so small images are enlarged.
                        float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        if (params == null) {
                            params = new ViewGroup.LayoutParams(0, 0);
                        }
                        // Math.max keeps at least 1 px when a very thin image scales below one
                        // pixel.
                        params.width = Math.max(1, (int) (bitmap.getWidth() * scale));
                        params.height = Math.max(1, (int) (bitmap.getHeight() * scale));
                        imageView.setLayoutParams(params);
                        imageView.setImageBitmap(bitmap);
                        if (listener != null) {
                            listener.onImageScaled();
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes the first frame of the video at url and gives the URI of a cached image of it.
     */
    public static void getImageForVideo(final String url, final OnLoadVideoImageListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(url, new HashMap<String, String>());
                    Bitmap frame = retriever.getFrameAtTime();
                    // A null frame returns quietly; the finally block still releases the
                    // retriever.
                    if (frame == null) return;
                    // The MD5 of the URL gives each video a fixed file name, so a repeat call
                    // overwrites one cache file instead of adding another.
                    File file = new File(GarriMexContext.getInstance().getContext().getCacheDir(),
                            "garrimex_video_" + CryptoUtils.md5Hex(url) + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.close();
                    final String uri = Uri.fromFile(file).toString();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadImage(uri);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Released in finally so its resources are freed on every path, including
                        // the early return; an error while releasing is ignored.
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    private static int boundSize(View view, int size, boolean width) {
        if (size > 0) return size;
        // MATCH_PARENT is approximated by the full screen size, not by the real parent's size.
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            return width ? metrics.widthPixels : metrics.heightPixels;
        }
        // 0, WRAP_CONTENT and any other negative value fall back to 200 dp, e.g. 400 px at density
        // 2.0.
        return Styles.dpToPx(view.getContext(), MAX_SIZE_DP);
    }

    private static Bitmap loadBitmap(String url) {
        try {
            Uri uri = Uri.parse(url);
            if ("file".equals(uri.getScheme())) {
                return BitmapFactory.decodeFile(uri.getPath());
            }
            Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
            try {
                // A non-2xx status or a missing body gives null; the finally block closes the
                // response either way.
                if (!response.isSuccessful() || response.body() == null) return null;
                byte[] bytes = response.body().bytes();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface OnLoadVideoImageListener {
        void onLoadImage(String uri);
    }

    public interface OnImageScaledListener {
        void onImageScaled();
    }
}
