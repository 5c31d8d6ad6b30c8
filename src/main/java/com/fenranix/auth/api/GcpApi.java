package com.fenranix.auth.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Error collection endpoint: ApiComponent posts every failed call as a JSON body.
 */
interface GcpApi {

    /**
     * The response type is Object, so any JSON reply is accepted and nothing specific is read from
     * it.
     */
    @POST("/gcp/errorReport")
    Call<Object> errorReport(@Body JsonObject body);
}
