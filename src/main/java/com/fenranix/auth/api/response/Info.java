package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * The member info the server sends with a login: the member account (the account id the SDK
 * stores and uses as the help-desk user id).
 */
public class Info {

    /**
     * Null when the reply has no member_account field.
     */
    @SerializedName("member_account")
    private String memberAccount;

    public String getMemberAccount() {
        return memberAccount;
    }
}
