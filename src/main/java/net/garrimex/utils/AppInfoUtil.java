package net.garrimex.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppInfoUtil {

    /**
     * Links other than http(s) (a store, a mail, a dial link, an app's own scheme) are handed to
     * the app that takes them; the help desk still has to handle a web link, or a link no app takes.
     */
    public static boolean isUrlStillNeedResponding(Context context, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // The comparison ignores case. A URL with no scheme gives a null scheme and goes on to the
        // intent below.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets an application context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            // Another app took the link, so the caller must not load it as well.
            return false;
        } catch (ActivityNotFoundException e) {
            return true;
        }
    }
}
