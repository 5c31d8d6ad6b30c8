/*
 * Wraps a single Android Dialog that is rebuilt on every show. showOfConfirmAndCancelDialog
 * dismisses any dialog already shown, asks the subclass hooks for content, shows a title-less
 * dialog on a transparent background and then sizes it. isShowing, dismiss and destroy act on the
 * latest dialog.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog over the web view. A subclass builds the content (initDialogViewOfOnClickListener, or
 * initDialogView when that gives null) and may size it (getDialogWidth/Height, 0 = wrap content).
 */
public class BaseDialog {

    protected Context mContext;
    private Dialog mDialog;

    public BaseDialog(Context context) {
        mContext = context;
    }

    protected View initDialogView() {
        return null;
    }

    protected View initDialogViewOfOnClickListener(View.OnClickListener confirmClick, View.OnClickListener cancelClick) {
        return null;
    }

    protected int getDialogWidth() {
        return 0;
    }

    protected int getDialogHeight() {
        return 0;
    }

    public void showOfConfirmAndCancelDialog(View.OnClickListener confirmClick, View.OnClickListener cancelClick) {
        // A second call closes the first dialog before making a new one, so dialogs never stack.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        View view = initDialogViewOfOnClickListener(confirmClick, cancelClick);
        if (view == null) {
            view = initDialogView();
        }
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If neither hook gives content, the dialog is still shown, empty.
        if (view != null) {
            mDialog.setContentView(view);
        }
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mDialog.show();
        // Sizing runs after show. A size of 0 or less from the hooks falls back to WRAP_CONTENT,
        // e.g. width 600 and height 0 give a 600-pixel-wide dialog that wraps its content
        // vertically.
        updateDialogWindowAttributes();
    }

    /** Applies getDialogWidth/Height to the shown dialog, e.g. after a rotation. */
    public void updateDialogWindowAttributes() {
        if (mDialog == null || mDialog.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();
        attributes.width = getDialogWidth() > 0 ? getDialogWidth() : WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = getDialogHeight() > 0 ? getDialogHeight() : WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(attributes);
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /** Dismisses and lets go of the dialog, when the web view closes. */
    public void destroy() {
        dismiss();
        // After destroy, isShowing returns false and updateDialogWindowAttributes does nothing
        // until the next show.
        mDialog = null;
    }
}
