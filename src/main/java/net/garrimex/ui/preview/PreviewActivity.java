/*
 * Shows one attachment full screen. Callers pass a PreviewInfo through startAct. onCreate builds,
 * in code, a black FrameLayout that holds either a VideoView that plays at once or an ImageView
 * sized by MediaUtils.
 */
package net.garrimex.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.MediaUtils;

/**
 * Full-screen preview of an image or a video attachment; a tap on an image closes it.
 */
public class PreviewActivity extends Activity {

    private static final String EXTRA_INFO = "garrimex_preview_info";

    /**
     * Starts through the fragment, so the launch comes from its host activity; requireContext
     * throws if the fragment is detached.
     */
    public static void startAct(Fragment fragment, PreviewInfo info) {
        fragment.startActivity(intent(fragment.requireContext(), info));
    }

    public static void startAct(Context context, PreviewInfo info) {
        Intent intent = intent(context, info);
        // A non-Activity context, such as the application, cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK; Android rejects the call otherwise.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent intent(Context context, PreviewInfo info) {
        // PreviewInfo travels as a Serializable extra, and onCreate reads it back under the same
        // key.
        return new Intent(context, PreviewActivity.class).putExtra(EXTRA_INFO, info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreviewInfo info = (PreviewInfo) getIntent().getSerializableExtra(EXTRA_INFO);
        // When the activity is launched without the extra, it closes at once and shows nothing.
        if (info == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        // The same fill-and-center params serve both views; only one view is ever added.
        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        if (info.isVideo()) {
            VideoView videoView = new VideoView(this);
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoURI(Uri.parse(info.getUrl()));
            root.addView(videoView, center);
            videoView.start();
        } else {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            root.addView(imageView, center);
            MediaUtils.scaleImageView(info.getUrl(), imageView, root, null);
            // Only the image closes on a tap; a video keeps its MediaController and closes with
            // Back.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        setContentView(root);
    }
}
