package com.fenranix.auth.listener;

import com.fenranix.auth.model.RewardedAdModel;

/**
 * Result of AdMobManager.rewardedAdLoad: the loaded ad to show later, or why it did not load.
 */
public interface OnRewardedAdLoadListener {
    /**
     * Keep the model; rewardedAdShow takes it back to show this ad.
     */
    void onAdLoaded(RewardedAdModel model);

    /**
     * Called instead of onAdLoaded, so there is no model to show.
     */
    void onAdFailedToLoad(String message);
}
