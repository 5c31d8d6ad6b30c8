package com.fenranix.auth.activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.LocaleManager;

/**
 * Shares the bitmap SuperSDKManager.shareImage kept (getBitmapToShare) through Facebook's share
 * dialog, then clears it, and closes with the result: callback type "ImageShare" when shared,
 * "-1" when cancelled or failed.
 */
public class ImageSharing extends BaseActivity {

    private static final String CALLBACK_TYPE_IMAGE_SHARE = "ImageShare";
    private CallbackManager callbackManager;
    private SuperSDKCallback superSDKCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superSDKCallback = SuperSDKManager.mSuperSDKCallback;
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                superSDKCallback.onSuccess(Info.newBuilder().setCallbackType(CALLBACK_TYPE_IMAGE_SHARE).build());
                finish();
            }

            @Override
            public void onCancel() {
                superSDKCallback.onFail(new ErrorInfo("-1", LocaleManager.getLocalizedResources(ImageSharing.this).getString(R.string.share_cancel), ImageSharing.this));
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                SuperSDKManager.mLogger.showLog(0, "facebook share image fail : " + error.getMessage());
                superSDKCallback.onFail(new ErrorInfo("-1", LocaleManager.getLocalizedResources(ImageSharing.this).getString(R.string.share_fail), ImageSharing.this));
                finish();
            }
        });
        SuperSDKManager superSDKManager = SuperSDKManager.instance(this);
        SharePhoto photo = new SharePhoto.Builder().setBitmap(superSDKManager.getBitmapToShare()).build();
        superSDKManager.clearSharedBitmap();
        shareDialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
