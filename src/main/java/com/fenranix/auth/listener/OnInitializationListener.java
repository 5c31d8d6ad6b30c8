package com.fenranix.auth.listener;

/**
 * Told when the ad SDK has finished starting (AdMobManager.initialize).
 */
public interface OnInitializationListener {
    /**
     * Carries no result; a failed ad start is not reported through this method.
     */
    void onInitializationComplete();
}
