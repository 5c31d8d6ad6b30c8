package com.fenranix.auth.api.response;

/**
 * Reply of the help-desk user tags call.
 */
public class GarriMexUserTagsResponse extends CommonResponse {
}
