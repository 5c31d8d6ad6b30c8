/*
 * The constructor builds the whole view tree in code from the Builder's values: a vertical layout
 * holding the title, the message and the confirm button, padded on each side. Title and button
 * texts come from the localized resources, while colors and density come from the plain context
 * resources. The dialog is not cancelable, so the confirm button is the only way to close it. The
 * window gets an explicit pixel size only when both dp dimensions are positive.
 */
package com.fenranix.auth.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenranix.auth.R;

/**
 * The SDK's alert: a title, the message and one confirm button, sized in dp. Styles:
 * 1 server or API error, 2 input error, 3 done (the confirm button also runs the listener).
 * Texts come in the SDK language (LocaleManager).
 */
public class CustomAlertDialog extends Dialog {

    /**
     * Any other int passed as a style gets the server-error title and the error title color, and
     * its listener never runs.
     */
    public static final int STYLE_SERVER_ERROR = 1;
    public static final int STYLE_INPUT_ERROR = 2;
    public static final int STYLE_DONE = 3;

    public interface CustomAlertDialogListener {
        void onConfirm();
    }

    /**
     * Private, so Builder.build is the only way to create the dialog.
     */
    private CustomAlertDialog(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        Resources resources = LocaleManager.getLocalizedResources(context);
        float density = context.getResources().getDisplayMetrics().density;
        // dp to px, truncated: at density 2.0, 16dp gives 32px.
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(context.getResources().getColor(R.color.alert_background, null));

        TextView tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(context.getResources().getColor(builder.style == STYLE_DONE
                ? R.color.alert_title_done : R.color.alert_title_error, null));
        tvTitle.setText(resources.getString(getTitle(builder.style)));
        layout.addView(tvTitle);

        TextView tvMessage = new TextView(context);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setTextColor(context.getResources().getColor(R.color.alert_text, null));
        tvMessage.setPadding(0, padding, 0, padding);
        tvMessage.setText(builder.message);
        // Height 0 with weight 1 lets the message take whatever height is left after the title and
        // the button when the window has a fixed size.
        layout.addView(tvMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button btnConfirm = new Button(context);
        btnConfirm.setText(resources.getString(R.string.alert_confirm));
        btnConfirm.setOnClickListener(v -> {
            // The dialog is dismissed first, then the listener runs.
            dismiss();
            // A listener set on a non-done style is never called.
            if (builder.style == STYLE_DONE && builder.listener != null) {
                builder.listener.onConfirm();
            }
        });
        layout.addView(btnConfirm);

        // Android requires the no-title feature to be requested before setContentView, and throws
        // if content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        // Back presses and outside touches do not close the dialog.
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.alert_background, null)));
            // For example, 300 x 200 dp at density 3.0 becomes 900 x 600 px; if either value is
            // left at its default of 0, the window keeps its default size.
            if (builder.widthInDp > 0 && builder.heightInDp > 0) {
                window.setLayout((int) (builder.widthInDp * density), (int) (builder.heightInDp * density));
            }
        }
    }

    private static int getTitle(int style) {
        switch (style) {
            case STYLE_INPUT_ERROR:
                return R.string.alert_title_input_error;
            case STYLE_DONE:
                return R.string.alert_title_done;
            default:
                return R.string.alert_title_server_error;
        }
    }

    public static class Builder {

        private final Context context;
        /**
         * Default style when setCustomAlertDialogStyle is never called.
         */
        private int style = STYLE_SERVER_ERROR;
        private int widthInDp;
        private int heightInDp;
        private String message;
        private CustomAlertDialogListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCustomAlertDialogStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setWidthInDp(int widthInDp) {
            this.widthInDp = widthInDp;
            return this;
        }

        public Builder setHeightInDp(int heightInDp) {
            this.heightInDp = heightInDp;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCustomAlertDialogListener(CustomAlertDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public CustomAlertDialog build() {
            return new CustomAlertDialog(this);
        }
    }
}
