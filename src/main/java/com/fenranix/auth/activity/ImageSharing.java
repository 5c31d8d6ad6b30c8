package com.fenranix.auth.activity;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.fenranix.auth.SuperSDKManager;

/**
 * Shares the bitmap SuperSDKManager.shareImage kept (getBitmapToShare) through Facebook's share
 * dialog, then clears it, and closes with the result: callback type "ImageShare" when shared,
 * "-1" when cancelled or failed.
 */
public class ImageSharing extends FacebookSharing {

    private static final String CALLBACK_TYPE_IMAGE_SHARE = "ImageShare";

    @Override
    protected ShareContent<?, ?> shareContent() {
        SuperSDKManager superSDKManager = SuperSDKManager.instance(this);
        // The bitmap is read before clearSharedBitmap below, so the order of these lines matters.
        SharePhoto photo = new SharePhoto.Builder().setBitmap(superSDKManager.getBitmapToShare()).build();
        // Each kept bitmap goes into one share only. Another image share needs a new shareImage
        // first.
        superSDKManager.clearSharedBitmap();
        return new SharePhotoContent.Builder().addPhoto(photo).build();
    }

    @Override
    protected String callbackType() {
        return CALLBACK_TYPE_IMAGE_SHARE;
    }
}
