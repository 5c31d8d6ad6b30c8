/*
 * Builds a centered row of two buttons labelled from LanguageUtil and wires each straight to the
 * listener BaseDialog passes in. The size is left to BaseDialog's wrap-content default.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;

/**
 * Asked on a long press on an image: save it (confirm) or not (cancel).
 */
public class SaveImageConfirmDialog extends BaseDialog {

    public SaveImageConfirmDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected View initDialogViewOfOnClickListener(View.OnClickListener confirmClick, View.OnClickListener cancelClick) {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER);
        Button confirm = new Button(mContext);
        confirm.setText(LanguageUtil.sure);
        // Neither button dismisses the dialog itself, so the listeners passed in have to call
        // dismiss.
        confirm.setOnClickListener(confirmClick);
        Button cancel = new Button(mContext);
        cancel.setText(LanguageUtil.cancel);
        cancel.setOnClickListener(cancelClick);
        // Cancel is added first so it sits on the left; swapping these two lines swaps the
        // buttons.
        root.addView(cancel);
        root.addView(confirm);
        return root;
    }
}
