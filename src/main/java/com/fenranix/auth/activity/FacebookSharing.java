/*
 * Shows Facebook's share dialog as soon as the screen is created, with no layout of its own, and
 * finishes once the dialog reports back. The result reaches this screen through onActivityResult,
 * which passes it to the CallbackManager; that manager calls the registered FacebookCallback,
 * which reports to SuperSDKManager.mSuperSDKCallback. Subclasses change what is shared and the
 * success type by overriding shareContent and callbackType, as ImageSharing does for a photo.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.LocaleManager;

/**
 * Shares the "url" extra (SuperSDKManager.facebookShareLink) through Facebook's share dialog and
 * closes with the result: callback type "FacebookShareLink" when shared, "-1" when cancelled or
 * failed.
 */
public class FacebookSharing extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String CALLBACK_TYPE_FACEBOOK_SHARE_LINK = "FacebookShareLink";
    private CallbackManager callbackManager;
    private SuperSDKCallback superSDKCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superSDKCallback = SuperSDKManager.mSuperSDKCallback;
        // Created per screen; its callbacks fire only when onActivityResult forwards results to
        // it.
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        // Registered before show() so the callback is already in place when the dialog's result
        // arrives.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // callbackType() rather than the constant, so a subclass reports its own success
                // type.
                superSDKCallback.onSuccess(Info.newBuilder().setCallbackType(callbackType()).build());
                finish();
            }

            @Override
            public void onCancel() {
                // Cancel and error both report code "-1"; they differ only in the localized
                // message, and only an error is logged.
                superSDKCallback.onFail(new ErrorInfo("-1", LocaleManager.getLocalizedResources(FacebookSharing.this).getString(R.string.share_cancel), FacebookSharing.this));
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                SuperSDKManager.mLogger.showLog(Logger.ERROR, "facebook share fail (" + callbackType() + ") : " + error.getMessage());
                superSDKCallback.onFail(new ErrorInfo("-1", LocaleManager.getLocalizedResources(FacebookSharing.this).getString(R.string.share_fail), FacebookSharing.this));
                finish();
            }
        });
        // shareContent() is built here, once per onCreate, after the callback is in place.
        shareDialog.show(shareContent());
    }

    /** What the dialog shares: the link of the "url" extra. */
    protected ShareContent<?, ?> shareContent() {
        // Expects the caller to have put the "url" extra in the intent; the string is parsed as
        // given.
        return new ShareLinkContent.Builder().setContentUrl(Uri.parse(getIntent().getStringExtra(EXTRA_URL))).build();
    }

    /** The callback type reported when the share succeeds. */
    protected String callbackType() {
        return CALLBACK_TYPE_FACEBOOK_SHARE_LINK;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super without checking the request code; the manager picks out the share
        // dialog's result itself.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
