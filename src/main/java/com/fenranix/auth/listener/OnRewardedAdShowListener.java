package com.fenranix.auth.listener;

/**
 * Events of AdMobManager.rewardedAdShow. onAdFailedToShow is also called by SuperSDKManager when
 * no sid or session is stored.
 */
public interface OnRewardedAdShowListener {
    void onUserEarnedReward(String orderId);

    void onAdDismissed();

    /**
     * Also the answer when no sid or session is stored.
     */
    void onAdFailedToShow(String message);
}
