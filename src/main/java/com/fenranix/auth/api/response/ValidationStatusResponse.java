package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the verification status call: for mobile and email, whether the account is verified
 * (auth 1) and the verified value.
 */
public class ValidationStatusResponse extends CommonResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Either may be null when the reply lacks that key.
         */
        @SerializedName("mobile")
        private Validation mobile;
        @SerializedName("email")
        private Validation email;

        public Validation getMobile() {
            return mobile;
        }

        public Validation getEmail() {
            return email;
        }
    }

    public static class Validation {
        /**
         * 1 means verified. Gson leaves 0 when the field is missing, so an absent value reads as
         * not verified.
         */
        @SerializedName("auth")
        private int auth;
        @SerializedName("info")
        private String info;

        public int getAuth() {
            return auth;
        }

        public String getInfo() {
            return info;
        }
    }
}
