/*
 * Shows the stored account with three actions: verification, deletion and logout. Verification and
 * deletion run in DialogFragments shown under fixed tags; because their listeners exist only in
 * this activity instance, onCreate looks those tags up and reattaches listeners to any fragment
 * the system re-created. A completed deletion and a plain logout both go through logout(), which
 * logs out through SuperSDKManager, reports "Logout" and finishes. One shared one-second guard
 * covers all three buttons.
 */
package com.fenranix.auth.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.DeleteAccountListener;
import com.fenranix.auth.listener.MemberVerificationListener;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;

/**
 * The member center opened by SuperSDKManager.showMemberCenter: the account, and buttons to
 * verify a mobile number or email, to delete the account and to log out. Results go to the
 * shared SuperSDKManager.mSuperSDKCallback: "Logout" after a logout or a deletion, and the
 * "MobileVerified" Info of the verification dialog.
 */
public class MemberCenterActivity extends BaseActivity {

    /**
     * The sid comes from the opening intent and is used only in the deletion request.
     */
    private static final String EXTRA_SID = "extra_sid";
    private static final String CALLBACK_TYPE_LOGOUT = "Logout";
    private static final String CALLBACK_TYPE_MOBILE_VERIFIED = "MobileVerified";
    private SharedPreferencesUtils sharedPreferencesUtils;
    private SuperSDKCallback superSDKCallback;
    private String sid;
    /**
     * One timestamp shared by all three buttons, so a tap on any of them blocks the others for a
     * second.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center);
        sharedPreferencesUtils = new SharedPreferencesUtils(this);
        superSDKCallback = SuperSDKManager.mSuperSDKCallback;
        sid = getIntent().getStringExtra(EXTRA_SID);

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvAccount = findViewById(R.id.tv_account);
        Button btnMemberVerification = findViewById(R.id.btn_member_verification);
        Button btnDeleteAccount = findViewById(R.id.btn_delete_account);
        Button btnLogout = findViewById(R.id.btn_logout);
        tvTitle.setText(LocaleManager.getLocalizedResources(this).getString(R.string.member_center_title));
        // The decrypted account is the format argument of member_center_account.
        tvAccount.setText(LocaleManager.getLocalizedResources(this).getString(R.string.member_center_account, sharedPreferencesUtils.getDecryptAccount()));
        btnMemberVerification.setText(LocaleManager.getLocalizedResources(this).getString(R.string.member_center_verification));
        btnDeleteAccount.setText(LocaleManager.getLocalizedResources(this).getString(R.string.member_center_delete_account));
        btnLogout.setText(LocaleManager.getLocalizedResources(this).getString(R.string.member_center_logout));

        btnMemberVerification.setOnClickListener(view -> {
            if (isFastClick()) return;
            showMemberVerification(null);
        });
        btnDeleteAccount.setOnClickListener(view -> {
            if (isFastClick()) return;
            showDeleteAccount(null);
        });
        btnLogout.setOnClickListener(view -> {
            if (isFastClick()) return;
            logout();
        });
        // After a rotation or a restore the system re-creates a dialog that was showing; it gets its
        // listener again.
        Fragment verification = getSupportFragmentManager().findFragmentByTag("member_verification");
        // Passing the found fragment makes showMemberVerification skip show(), so no second dialog
        // is added under the same tag.
        if (verification != null) showMemberVerification((MemberVerificationDialogFragment) verification);
        Fragment deletion = getSupportFragmentManager().findFragmentByTag("delete_account");
        if (deletion != null) showDeleteAccount((DeleteAccountDialogFragment) deletion);
    }

    private boolean isFastClick() {
        // Taps at 5000 ms and 5600 ms: 600 < 1000, so the second is ignored and lastClickTime
        // stays 5000; a tap at 6100 ms gets through. Ignored taps do not move the timestamp.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return true;
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    private void showMemberVerification(MemberVerificationDialogFragment restored) {
        // A restored fragment only gets a fresh listener; a new one is built with this activity.
        MemberVerificationDialogFragment dialogFragment = restored != null ? restored : new MemberVerificationDialogFragment(this);
        dialogFragment.setMemberVerificationListener(new MemberVerificationListener() {
            @Override
            public void onComplete(Info info) {
                // Dismissed on every completion; only a mobile success goes on to the game.
                dialogFragment.dismiss();
                // Email success has no callback type: the mail still has to be opened.
                if (CALLBACK_TYPE_MOBILE_VERIFIED.equals(info.getCallbackType())) {
                    superSDKCallback.onSuccess(info);
                }
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                // The dialog shows the error and stays open for another try.
                SuperSDKManager.mLogger.showLog(Logger.ERROR, "member verification fail : " + errorInfo.getErrorMessage());
            }

            @Override
            public void onCancel() {
                dialogFragment.dismiss();
            }
        });
        // Only a new fragment is shown; a restored one is already in the fragment manager.
        if (restored == null) dialogFragment.show(getSupportFragmentManager(), "member_verification");
    }

    private void showDeleteAccount(DeleteAccountDialogFragment restored) {
        MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setAccount(sharedPreferencesUtils.getDecryptAccount());
        mapComponent.setSid(sid);
        // The request map is rebuilt on every call, with verify computed after game id, account
        // and sid are set, but only a newly built dialog receives it.
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
        DeleteAccountDialogFragment dialogFragment = restored != null ? restored : new DeleteAccountDialogFragment(this, mapComponent);
        dialogFragment.setDeleteAccountListener(new DeleteAccountListener() {
            @Override
            public void onComplete() {
                // Dismissed first; logout() then finishes the screen.
                dialogFragment.dismiss();
                // The account is gone, so the member is logged out with it.
                logout();
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                // The dialog shows the error and stays on the keyword step.
                SuperSDKManager.mLogger.showLog(Logger.ERROR, "delete account fail : " + errorInfo.getErrorMessage());
            }

            @Override
            public void onCancel() {
                // Cancelling only closes the dialog; nothing is reported to the game.
                dialogFragment.dismiss();
            }
        });
        if (restored == null) dialogFragment.show(getSupportFragmentManager(), "delete_account");
    }

    private void logout() {
        // The SDK logout runs before the game's callback is told.
        SuperSDKManager.instance(this).logout(this);
        // A plain logout and a deletion report the same type, so the Info alone does not tell them
        // apart.
        superSDKCallback.onSuccess(Info.newBuilder().setCallbackType(CALLBACK_TYPE_LOGOUT).build());
        finish();
    }
}
