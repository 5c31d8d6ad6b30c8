/*
 * Builds alert dialogs with CustomAlertDialog.Builder under an English locale and reads their text
 * back by walking each dialog's view tree. The done style must show a title, the message and an OK
 * button that runs the listener and closes the dialog. The server-error style must show an error
 * title.
 */
package com.fenranix.auth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

    /**
     * Depth-first with the parent before its children, so the list holds every view of the tree,
     * the root included.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<View> views(Dialog dialog) {
        List<View> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    @Test
    public void doneStyleRunsListenerOnConfirm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The locale is set before building so the built-in title and button text come out in
        // English.
        LocaleManager.setDeviceLanguage(activity, LocaleManager.selectLocale(LocaleManager.LANGUAGE_EN));
        boolean[] confirmed = {false};
        new CustomAlertDialog.Builder(activity).setCustomAlertDialogStyle(CustomAlertDialog.STYLE_DONE).setWidthInDp(320).setHeightInDp(207)
                .setMessage("Mobile verified").setCustomAlertDialogListener(() -> confirmed[0] = true).build().show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        Button confirm = null;
        // Keeps the last Button met as the confirm button and gathers the text of every other
        // TextView.
        for (View v : views(dialog)) {
            if (v instanceof Button) confirm = (Button) v;
            else if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        }
        assertTrue(texts.contains("Done"));
        assertTrue(texts.contains("Mobile verified"));
        assertEquals("OK", confirm.getText().toString());
        confirm.performClick();
        assertTrue(confirmed[0]);
        // The test expects both the listener run and the dismissal to be visible right after the
        // click returns.
        assertFalse(dialog.isShowing());

        // An error alert only closes.
        new CustomAlertDialog.Builder(activity).setCustomAlertDialogStyle(CustomAlertDialog.STYLE_SERVER_ERROR).setMessage("boom").build().show();
        // getLatestDialog now gives the error dialog, the one shown last.
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(views(error).stream().anyMatch(v -> v instanceof TextView && "Error".equals(((TextView) v).getText().toString())));
    }
}
