package com.fenranix.auth.api.response;

/**
 * Reply of the delete-account call.
 */
public class DeleteAccountResponse extends CommonResponse {
}
