/*
 * Builds a progress dialog in code, without a layout resource: one horizontal row holding a
 * spinner and the message, padded and colored from the SDK resources, on a transparent window so
 * only that row is visible.
 */
package com.fenranix.auth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "please wait" dialog shown while a call to the back end runs: a spinner and a message. The
 * user cannot dismiss it; the caller does when the call returns.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        // Both flags are off, so neither the back key nor a tap outside closes the dialog; only
        // dismiss() from the caller does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // 16 dp in pixels, truncated by the cast: density 2.0 gives 32 px, density 1.5 gives 24
        // px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(context.getResources().getColor(R.color.loading_background, null));

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        TextView tvMessage = new TextView(context);
        tvMessage.setTextColor(context.getResources().getColor(R.color.loading_text, null));
        // Only the left side is padded, so the gap between spinner and text is one padding unit.
        tvMessage.setPadding(padding, 0, 0, 0);
        tvMessage.setText(message);
        layout.addView(tvMessage);

        // WRAP_CONTENT on both axes sizes the row to the spinner and text rather than stretching
        // it across the dialog.
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            // The window's own background is replaced, so the row's loading_background color is
            // the only fill shown.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
