/*
 * Immutable result handed to SDK callbacks after a login. A Builder collects the values, build()
 * copies them into final fields, and the getters read them back. Any field that was never set
 * stays null, or 0 for the three int counts.
 */
package com.fenranix.auth.model.callback;

import com.fenranix.auth.api.response.ProductItem;

import java.util.List;

public class Info {

    private final String callbackType;
    private final String session;
    private final String decryptAccount;
    private final String debugWhitelist;
    /**
     * Holds the list reference exactly as given to the builder, so later changes to that list show
     * through here.
     */
    private final List<ProductItem> data;
    private final int mobileValidation;
    private final int emailValidation;
    private final int unreadMessageCount;

    public String getCallbackType() {
        return callbackType;
    }

    public String getSession() {
        return session;
    }

    public String getDecryptAccount() {
        return decryptAccount;
    }

    public String getDebugWhitelist() {
        return debugWhitelist;
    }

    public List<ProductItem> getData() {
        return data;
    }

    public int getMobileValidation() {
        return mobileValidation;
    }

    public int getEmailValidation() {
        return emailValidation;
    }

    public int getUnreadMessageCount() { return unreadMessageCount; }

    /**
     * Copies each builder field once. Changing the builder afterwards does not alter an Info
     * already built, apart from the shared list, so one builder can produce several instances.
     */
    private Info(Builder builder) {
        callbackType = builder.callbackType;
        session = builder.session;
        decryptAccount = builder.decryptAccount;
        debugWhitelist = builder.debugWhitelist;
        data = builder.data;
        mobileValidation = builder.mobileValidation;
        emailValidation = builder.emailValidation;
        unreadMessageCount = builder.unreadMessageCount;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
    
    /**
     * Each setter returns the same builder so calls can chain. No setter checks its argument, so
     * null strings and any int value are accepted.
     */
    public static final class Builder {

        private String callbackType;
        private String session;
        private String decryptAccount;
        private String debugWhitelist;
        private List<ProductItem> data;
        private int mobileValidation;
        private int emailValidation;
        private int unreadMessageCount;

        public Builder() {
        }

        public Builder setCallbackType(String val) {
            callbackType = val;
            return this;
        }

        public Builder setSession(String val) {
            session = val;
            return this;
        }

        public Builder setDecryptAccount(String val) {
            decryptAccount = val;
            return this;
        }

        public Builder setDebugWhitelist(String val) {
            debugWhitelist = val;
            return this;
        }

        public Builder setData(List<ProductItem> val) {
            data = val;
            return this;
        }

        public Builder setMobileValidation(int val) {
            mobileValidation = val;
            return this;
        }

        public Builder setEmailValidation(int val) {
            emailValidation = val;
            return this;
        }

        public Builder setUnreadMessageCount(int val) {
            unreadMessageCount = val;
            return this;
        }

        /**
         * Each call creates a new Info from the builder's current values.
         */
        public Info build() {
            return new Info(this);
        }
    }

}
