/*
 * Stand-in for the UniSDK framework's share request (see SdkBase).
 */
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

public class ShareInfo {
    private final String type;
    private final int shareChannel;
    private final String link;
    private final String image;
    private final Bitmap shareBitmap;

    public ShareInfo(String type, int shareChannel, String link, String image, Bitmap shareBitmap) {
        this.type = type;
        this.shareChannel = shareChannel;
        this.link = link;
        this.image = image;
        this.shareBitmap = shareBitmap;
    }

    public String getType() {
        return type;
    }

    public int getShareChannel() {
        return shareChannel;
    }

    public String getLink() {
        return link;
    }

    /** A path to an image file. */
    public String getImage() {
        return image;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }
}
