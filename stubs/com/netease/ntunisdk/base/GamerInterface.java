/*
 * Stand-in for the UniSDK framework's game-facing interface (see SdkBase): the members the tree calls.
 */
package com.netease.ntunisdk.base;

public interface GamerInterface {
    String getPropStr(String key);

    void ntExtendFunc(String json);

    void ntGameLoginSuccess();

    void ntTrackCustomEvent(String eventName, String json);
}
