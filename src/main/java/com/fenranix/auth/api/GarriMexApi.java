package com.fenranix.auth.api;

import com.fenranix.auth.api.response.GarriMexUserTagsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Form-encoded POST endpoint that sets the help-desk tags of a user.
 */
interface GarriMexApi {

    /**
     * The map is sent as form fields exactly as given. The reply is read into
     * GarriMexUserTagsResponse.
     */
    @FormUrlEncoded
    @POST("/garrimex/user/tags")
    Call<GarriMexUserTagsResponse> getGarriMexUserTags(@FieldMap Map<String, String> fields);
}
