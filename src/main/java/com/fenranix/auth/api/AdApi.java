package com.fenranix.auth.api;

import com.fenranix.auth.api.response.OrderIdForRewardedAdResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Form-encoded POST endpoint of the ad server: an order id for a rewarded ad.
 */
interface AdApi {

    /**
     * Each map entry is sent as one form field. AdMobManager sends game id, account, sid and
     * verify.
     */
    @FormUrlEncoded
    @POST("/ad/rewarded/order")
    Call<OrderIdForRewardedAdResponse> getOrderIdForRewardedAd(@FieldMap Map<String, String> fields);
}
