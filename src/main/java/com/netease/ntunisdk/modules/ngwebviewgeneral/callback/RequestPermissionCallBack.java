package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

/**
 * Receives the answer to a location permission request.
 */
public interface RequestPermissionCallBack {
    /**
     * Called with the outcome; true means the permission was granted.
     */
    void result(boolean granted);
}
