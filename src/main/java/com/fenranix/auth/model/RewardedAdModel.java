package com.fenranix.auth.model;

/**
 * A rewarded ad that AdMobManager loaded: its ad unit and the ad object of the ad SDK. The game
 * keeps it from OnRewardedAdLoadListener.onAdLoaded and passes it back to rewardedAdShow.
 */
public class RewardedAdModel {

    private final String adUnitId;
    /**
     * Kept as Object so this model names no ad SDK type.
     */
    private final Object rewardedAd;

    public RewardedAdModel(String adUnitId, Object rewardedAd) {
        this.adUnitId = adUnitId;
        this.rewardedAd = rewardedAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public Object getRewardedAd() {
        return rewardedAd;
    }
}
