/*
 * Keeps one process-wide manager for Google Mobile Ads. initialize and setTestDeviceIds configure
 * the library, and rewardedAdLoad loads an ad and wraps it in a RewardedAdModel that
 * rewardedAdShow later takes. Showing first asks the back end for an order id, signed with the
 * stored account and sid. It then attaches the account and the order id to the ad and shows it,
 * reporting the reward, the dismissal or a failure to the listener. When the order call fails, the
 * ad is not shown and the failure goes to onAdFailedToShow.
 */
package com.fenranix.auth.ad;

import android.app.Activity;
import android.content.Context;

import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.OrderIdForRewardedAdResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.OnInitializationListener;
import com.fenranix.auth.listener.OnRewardedAdLoadListener;
import com.fenranix.auth.listener.OnRewardedAdShowListener;
import com.fenranix.auth.model.RewardedAdModel;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import java.util.List;

/**
 * Rewarded ads through Google Mobile Ads. Before an ad is shown the ad server gives an order id
 * for it; the id goes to the ad as server-side verification data and back to the game with the
 * reward, so the game server can match the reward to the order.
 */
public class AdMobManager {

    private static AdMobManager instance;
    private final Context context;
    private final SharedPreferencesUtils sharedPreferencesUtils;

    private AdMobManager(Context context) {
        this.context = context;
        sharedPreferencesUtils = new SharedPreferencesUtils(context);
    }

    /**
     * Only the first call's context is kept; later calls ignore their argument and return the
     * manager built from it.
     */
    public static synchronized AdMobManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdMobManager(context);
        }
        return instance;
    }

    public void setTestDeviceIds(List<String> testDeviceIds) {
        // A null list leaves the current request configuration unchanged.
        if (testDeviceIds == null) return;
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
    }

    public void initialize(OnInitializationListener listener) {
        // The listener is optional here and is called once the library reports that initialization
        // has completed.
        MobileAds.initialize(context, initializationStatus -> {
            SuperSDKManager.mLogger.showLog(Logger.VERBOSE, "ad initialization complete");
            if (listener != null) listener.onInitializationComplete();
        });
    }

    public void rewardedAdLoad(String adUnitId, OnRewardedAdLoadListener listener) {
        // A fresh RewardedAd is made per call. The listener is called without a null check, so it
        // must not be null, and the numeric error code reaches it as a string.
        RewardedAd rewardedAd = new RewardedAd(context, adUnitId);
        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                listener.onAdLoaded(new RewardedAdModel(adUnitId, rewardedAd));
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                SuperSDKManager.mLogger.showLog(Logger.ERROR, "rewarded ad load fail : " + errorCode);
                listener.onAdFailedToLoad(String.valueOf(errorCode));
            }
        });
    }

    public void rewardedAdShow(Activity activity, RewardedAdModel model, OnRewardedAdShowListener listener) {
        // The request holds the game id, account and sid, and the verify value is computed from
        // those entries. Verify must therefore be set last, after the map is filled.
        String account = sharedPreferencesUtils.getDecryptAccount();
        MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setAccount(account);
        mapComponent.setSid(sharedPreferencesUtils.getSid());
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
        new ApiComponent(activity, SuperSDKManager.mLogger).orderIdForRewardedAdApi(mapComponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                String orderId = ((OrderIdForRewardedAdResponse) object).getId();
                // The cast needs a model built by rewardedAdLoad, whose ad object is a RewardedAd.
                RewardedAd rewardedAd = (RewardedAd) model.getRewardedAd();
                // The account becomes the verification user id and the order id the custom data,
                // so the reward the ad server reports carries the same order id that
                // onUserEarnedReward passes to the game.
                rewardedAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                        .setUserId(account).setCustomData(orderId).build());
                rewardedAd.show(activity, new RewardedAdCallback() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        listener.onUserEarnedReward(orderId);
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        listener.onAdDismissed();
                    }

                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {
                        SuperSDKManager.mLogger.showLog(Logger.ERROR, "rewarded ad show fail : " + errorCode);
                        listener.onAdFailedToShow(String.valueOf(errorCode));
                    }
                });
            }

            @Override
            public void onFail(String code, String message) {
                SuperSDKManager.mLogger.showLog(Logger.ERROR, "Call order id for rewarded ad api fail : " + message);
                // The order call's failure message is passed on as if the ad had failed to show.
                listener.onAdFailedToShow(message);
            }
        });
    }
}
