/*
 * Builds a rich-text view with RichTextSlicer from mixed text and URLs inside a real activity and
 * fragment. It then checks the child views: the image URL, served as a PNG by a loopback server,
 * loads and opens PreviewActivity when tapped; the link posts a PageHoppingEvent on click; and the
 * video child shows its loading placeholder.
 */
package net.garrimex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import net.garrimex.HelpDesk;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.ui.preview.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichTextSlicerTest {

    /**
     * Set by the subscriber registered around the link click.
     */
    private PageHoppingEvent hop;

    @Test
    public void textIsSlicedIntoTextLinkImageAndVideoViews() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40×20 PNG is encoded once and served for every path under "/".
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.size());
            // close ends the exchange; without it the client would go on waiting for the body to
            // finish.
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        images.start();
        try {
            // The activity serves as both the context and the host of the fragment; commitNow
            // attaches the fragment before slicing.
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            GarriMexContext.getInstance().setContext(activity);
            Fragment fragment = new Fragment();
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "chat").commitNow();
            String img = "http://127.0.0.1:" + images.getAddress().getPort() + "/a.png";
            LinearLayout view = (LinearLayout) RichTextSlicer.getRichTextView(activity, fragment,
                    "Hello " + img + "\nsee http://127.0.0.1:18081/faq http://127.0.0.1:18081/v.mp4 bye");
            // The children checked are 0 "Hello", 1 the image, 3 the faq link, 4 the video and 5
            // "bye"; child 2 lies between the image and the link.
            assertEquals(6, view.getChildCount());
            assertEquals("Hello", ((TextView) view.getChildAt(0)).getText().toString());
            assertEquals("bye", ((TextView) view.getChildAt(5)).getText().toString());

            // the image is loaded through MediaUtils; a tap opens the preview
            ImageView image = (ImageView) view.getChildAt(1);
            // The image arrives asynchronously, so await idles the main looper until a drawable is
            // set.
            HelpDesk.await(() -> image.getDrawable() != null);
            image.performClick();
            // Robolectric records the started activity instead of launching it, so the intent can
            // be inspected.
            Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
            // Building PreviewActivity from that intent confirms it can set itself up from what
            // the tap put in the intent.
            assertTrue(Robolectric.buildActivity(PreviewActivity.class, preview).setup().get()
                    .getWindow().getDecorView().findViewById(android.R.id.content) != null);

            // a plain link is clickable and hops to the page of its URL
            TextView link = (TextView) view.getChildAt(3);
            ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
            // The cast assumes every event posted while registered is a PageHoppingEvent, which is
            // why it is registered only around the click.
            EventBus.Subscriber subscriber = event -> hop = (PageHoppingEvent) event;
            EventBus.getDefault().register(subscriber);
            spans[0].onClick(link);
            EventBus.getDefault().unregister(subscriber);
            // Code 1009 carries the URL under intent_url in the event's bundle.
            assertEquals(1009, hop.getCode());
            assertEquals("http://127.0.0.1:18081/faq", hop.getBundle().getString("intent_url"));

            // the video shows the loading placeholder of garrimex_loading_image_view
            View video = view.getChildAt(4);
            assertEquals(View.VISIBLE, video.findViewById(ResResolver.getViewId("garrimex_loading_view")).getVisibility());
            // Checked right after slicing: the loading view is visible and the play icon is still
            // hidden.
            assertEquals(View.GONE, video.findViewById(ResResolver.getViewId("garrimex_iv_play")).getVisibility());
        } finally {
            // Stops the image server even when an assertion fails.
            images.stop(0);
        }
    }
}
