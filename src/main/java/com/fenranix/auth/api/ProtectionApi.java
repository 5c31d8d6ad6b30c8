/*
 * Retrofit declarations for the login, auto-login and register-bind endpoints, where each call
 * posts its map as form-encoded fields and parses the reply into a LoginResponse.
 */
package com.fenranix.auth.api;

import com.fenranix.auth.api.response.LoginResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface ProtectionApi {

    @FormUrlEncoded
    @POST("/supersdk/IcanUser/login")
    Call<LoginResponse> getLoginResponse(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/supersdk/IcanUser/autoLogin")
    Call<LoginResponse> getAutoLoginResponse(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/supersdk/IcanUser/regbind")
    Call<LoginResponse> getRegBindResponse(@FieldMap Map<String, String> fields);
}
