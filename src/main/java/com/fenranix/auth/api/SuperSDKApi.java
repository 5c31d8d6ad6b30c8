/*
 * Retrofit interface with ten form-encoded POST calls. Each takes the request fields as a map,
 * sent as the form body, and returns a Call whose body Gson parses into the named response type.
 * The paths begin with a slash, so they resolve from the host root and drop any path in the base
 * URL.
 */
package com.fenranix.auth.api;

import com.fenranix.auth.api.response.AnnouncementResponse;
import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.DeleteAccountResponse;
import com.fenranix.auth.api.response.GetData;
import com.fenranix.auth.api.response.PaymentResponse;
import com.fenranix.auth.api.response.ProductListResponse;
import com.fenranix.auth.api.response.SmsOtpResponse;
import com.fenranix.auth.api.response.ValidationStatusResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Form-encoded POST endpoints of the SDK back end for payment, products, announcements, SMS codes,
 * member verification and account deletion.
 */
interface SuperSDKApi {

    /**
     * Payment verify is parsed into GetData, which is not a CommonResponse subclass, though it
     * reads the same status and message keys.
     */
    @FormUrlEncoded
    @POST("/supersdk/Payment/verify")
    Call<GetData> getPaymentVerify(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/supersdk/Product/list")
    Call<ProductListResponse> getProductList(@FieldMap Map<String, String> fields);

    /**
     * The send-sid call returns only the common status and message.
     */
    @FormUrlEncoded
    @POST("/supersdk/IcanUser/sendSid")
    Call<CommonResponse> getSendLogResponse(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/supersdk/Announcement/list")
    Call<AnnouncementResponse> getAnnouncementList(@FieldMap Map<String, String> fields);

    /**
     * Checks the SMS code typed for a login that answered with status 800.
     */
    @FormUrlEncoded
    @POST("/supersdk/IcanUser/smsOtp")
    Call<SmsOtpResponse> getSmsOtpResponse(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/supersdk/Payment/list")
    Call<PaymentResponse> getPaymentList(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/supersdk/Member/verificationStatus")
    Call<ValidationStatusResponse> getMemberVerificationStatus(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/supersdk/Member/verification")
    Call<CommonResponse> getMemberVerification(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/supersdk/Member/smsVerificationCode")
    Call<CommonResponse> getMemberSmsVerificationCode(@FieldMap Map<String, String> fields);

    /**
     * Parsed into DeleteAccountResponse, which adds no fields to the common status and message.
     */
    @FormUrlEncoded
    @POST("/supersdk/Member/deleteAccount")
    Call<DeleteAccountResponse> getDeleteAccount(@FieldMap Map<String, String> fields);
}
