/*
 * Pairs an attachment URL with a video flag that is decided once, from the file extension of the
 * URL's path.
 */
package net.garrimex.ui.preview.data;

import java.io.Serializable;
import java.util.Locale;

/**
 * What the preview shows: an attachment URL and whether it is a video.
 */
public class PreviewInfo implements Serializable {

    private final String url;
    private final boolean video;

    private PreviewInfo(String url, boolean video) {
        this.url = url;
        this.video = video;
    }

    public static PreviewInfo get(String url) {
        // The query is dropped and the case folded with Locale.US first, so "a/Clip.MP4?t=1" is
        // tested as "a/clip.mp4" and matches.
        String path = url.split("\\?")[0].toLowerCase(Locale.US);
        boolean video = path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".mkv") || path.endsWith(".webm");
        return new PreviewInfo(url, video);
    }

    public String getUrl() {
        return url;
    }

    public boolean isVideo() {
        return video;
    }
}
