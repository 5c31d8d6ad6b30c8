/*
 * Runs a multi-step account deletion dialog: a first warning, then a second warning with a text
 * field that must hold an exact localized keyword, then a server request and a success page. The
 * request body is a MapComponent kept in the fragment arguments and read back in onAttach, so a
 * recreated fragment still has it. The API manager reports back through
 * deleteAccountApiManagerListener, which drives the loading dialog and switches the UI. The host
 * learns the outcome through DeleteAccountListener (cancel, fail, complete); the fragment never
 * dismisses itself. One shared click timestamp throttles all buttons.
 */
package com.fenranix.auth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.manager.DeleteAccountApiManager;
import com.fenranix.auth.listener.DeleteAccountApiManagerListener;
import com.fenranix.auth.listener.DeleteAccountListener;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.utils.CustomAlertDialog;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapComponent;

public class DeleteAccountDialogFragment extends DialogFragment {
    private static final String ARG_REQUEST = "request";
    private Context context;
    private MapComponent mapComponent;
    private DeleteAccountApiManager deleteAccountApiManager;
    private DeleteAccountListener deleteAccountListener;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnDeleteAccountUnderstand;
    private Button btnDeleteAccountConfirm;
    private Button btnSuccessConfirm;
    private Button btnCancel;
    private EditText etVerify;
    private LoadingDialog loadingDialog;
    private String secondWarningContent;
    private String successTitle;
    private String successContent;
    /**
     * Shared by all four buttons, so a tap on any of them blocks taps on the others for one
     * second.
     */
    private long lastClickTime = 0;


    /**
     * The system re-creates a showing dialog by this constructor after process death or a
     * configuration change; the request comes back from the arguments and the host sets the
     * listener again.
     */
    public DeleteAccountDialogFragment() {
    }

    /**
     * The map is sent unchanged as the delete request body. It is kept in the arguments, and the
     * context is the host Activity that the dialog is attached to.
     */
    public DeleteAccountDialogFragment(Context context, MapComponent mapComponent) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_REQUEST, mapComponent);
        setArguments(arguments);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Reading the request here, not in the constructor, means the map is restored from
        // arguments on every attach, including after recreation.
        mapComponent = (MapComponent) requireArguments().getSerializable(ARG_REQUEST);
        deleteAccountApiManager = new DeleteAccountApiManager(context);
    }


    public DeleteAccountDialogFragment setDeleteAccountListener(DeleteAccountListener deleteAccountListener) {
        this.deleteAccountListener = deleteAccountListener;
        return this;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Dialog is built on the host Activity with the fragment's theme.
        return new Dialog(getActivity(), getTheme()) {
            // Disable the physical back button
            @Override
            public void onBackPressed() {

            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_delete_account, container, false);
        return initView(view);
    }

    private View initView(View rootView) {
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvContent = rootView.findViewById(R.id.tv_content);
        btnDeleteAccountUnderstand = rootView.findViewById(R.id.btn_delete_account_understand);
        btnDeleteAccountConfirm = rootView.findViewById(R.id.btn_delete_account_confirm);
        btnSuccessConfirm = rootView.findViewById(R.id.btn_success_confirm);
        btnCancel = rootView.findViewById(R.id.btn_cancel);
        etVerify = rootView.findViewById(R.id.et_verify);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound in onCreateView first; these steps need them, and setListener needs the
        // API manager made in onAttach.
        init();
        initDialog();
        setListener();
    }

    private void init() {
        // Text comes from LocaleManager's localized resources so the SDK's chosen language
        // applies; the second-warning and success strings are stored now for later screens.
        tvTitle.setText(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.delete_account_warning_title));
        tvContent.setText(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.delete_account_warning_content));
        btnDeleteAccountUnderstand.setText(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.understand_btn));
        btnDeleteAccountConfirm.setText(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.confirm_delete_btn));
        btnSuccessConfirm.setText(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.understand_btn));
        btnCancel.setText(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.cancel_delete_btn));
        etVerify.setHint(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.delete_account_confirm_deletion_hint));
        secondWarningContent = LocaleManager.getLocalizedResources(getActivity()).getString(R.string.delete_account_second_warning_content);
        successTitle = LocaleManager.getLocalizedResources(getActivity()).getString(R.string.delete_account_success_title);
        successContent = LocaleManager.getLocalizedResources(getActivity()).getString(R.string.delete_account_success_content);
    }

    private void initDialog() {
        Dialog dialog = getDialog();
        // Without a dialog (fragment shown inline) there is no window to size.
        if (null == dialog) return;
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.delete_account_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.delete_account_height);
        window.setAttributes(layoutParams);
        // A transparent window background leaves only the layout's own background visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setListener() {
        deleteAccountApiManager.setDeleteAccountApiManagerListener(deleteAccountApiManagerListener);
        btnDeleteAccountUnderstand.setOnClickListener(view -> {
            // Throttle example: a tap at 5000 ms is taken, one at 5600 ms is ignored (600 < 1000),
            // one at 6100 ms is taken.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            setDeleteAccountSecondWarningUI();
            SuperSDKManager.mLogger.showLog(Logger.VERBOSE, "delete account confirm");
        });

        btnDeleteAccountConfirm.setOnClickListener(view -> {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            deleteAccountConfirm();
            SuperSDKManager.mLogger.showLog(Logger.VERBOSE, "delete account submit");
        });

        btnCancel.setOnClickListener(view -> {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            // Closing the dialog is left to the host's listener.
            deleteAccountListener.onCancel();
            SuperSDKManager.mLogger.showLog(Logger.VERBOSE, "delete account cancel");
        });

        btnSuccessConfirm.setOnClickListener(view -> {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            deleteAccountListener.onComplete();
            SuperSDKManager.mLogger.showLog(Logger.VERBOSE, "delete account success");

        });
        etVerify.addTextChangedListener(verifyListener);
    }

    private void deleteAccountConfirm() {
        // The typed text is only checked here on submit; a mismatch shows an input-error alert and
        // sends nothing.
        if (isVerify()) {
            loadingDialogShow();
            deleteAccountApiManager.callDeleteAccountApi(mapComponent.getMap());
        } else {
            showErrorMessage(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.delete_account_verify_error), context, CustomAlertDialog.STYLE_INPUT_ERROR);
        }
    }

    private boolean isVerify() {
        // The comparison is exact and case-sensitive with no trimming, against the keyword in the
        // current SDK language.
        return etVerify.getText().toString().equals(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.delete_account_verify_keyword));
    }

    private void setDeleteAccountSecondWarningUI() {
        // Second step: shows the keyword field and confirm button and hides the first acknowledge
        // button.
        tvContent.setText(secondWarningContent);
        btnDeleteAccountConfirm.setVisibility(View.VISIBLE);
        etVerify.setVisibility(View.VISIBLE);
        btnDeleteAccountUnderstand.setVisibility(View.GONE);
    }

    private void setDeleteAccountSuccessUi() {
        // Final step: only the success acknowledge button stays; confirm, field and cancel are
        // hidden.
        tvTitle.setText(successTitle);
        tvContent.setText(successContent);
        btnSuccessConfirm.setVisibility(View.VISIBLE);
        btnDeleteAccountConfirm.setVisibility(View.GONE);
        etVerify.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
    }

    private void showErrorMessage(String message, Context context, int type) {
        SuperSDKManager.mLogger.showLog(Logger.DEBUG, "Show error message method");
        // The context must be an Activity; no alert is shown while it is finishing.
        if (!((Activity) context).isFinishing()) {
            new CustomAlertDialog.Builder(context).setCustomAlertDialogStyle(type)
                    .setWidthInDp(320).setHeightInDp(207).setMessage(message).build().show();
        }
    }

    private final DeleteAccountApiManagerListener deleteAccountApiManagerListener = new DeleteAccountApiManagerListener() {
        @Override
        public void onComplete() {
            // The loading dialog goes first, then the success page replaces the second warning.
            loadingDialogDismiss();
            setDeleteAccountSuccessUi();
        }

        @Override
        public void onFail(ErrorInfo errorInfo) {
            loadingDialogDismiss();
            // The host is told of the failure before the alert opens; the dialog stays on the
            // second warning so the user can retry.
            deleteAccountListener.onFail(errorInfo);
            showErrorMessage(errorInfo.getErrorMessage(), context, CustomAlertDialog.STYLE_SERVER_ERROR);
            SuperSDKManager.mLogger.showLog(Logger.ERROR, "delete account error");
        }
    };


    private void loadingDialogShow() {
        // Each submit makes a new loading dialog and overwrites the field, so dismiss closes the
        // latest one.
        loadingDialog = DialogUtil.getLoadingDialog(context, context.getString(R.string.loading));
        loadingDialog.show();
    }

    private void loadingDialogDismiss() {
        // The field is null until the first submit, so a callback without a prior show does
        // nothing.
        if (null != loadingDialog) loadingDialog.dismiss();
    }

    private final TextWatcher verifyListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Confirm is enabled for any non-empty text and disabled again when the field is
            // cleared; the keyword match is left to submit.
            btnDeleteAccountConfirm.setEnabled(s.length() > 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
