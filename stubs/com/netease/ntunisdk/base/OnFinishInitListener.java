/*
 * Stand-in for the UniSDK framework's init listener (see SdkBase).
 */
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
