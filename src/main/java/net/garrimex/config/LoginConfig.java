/*
 * Holds an immutable login setup of user id, user config and an enterprise-auth flag, built only
 * through the nested Builder. The builder takes its default user id from the global UserSession
 * state at the moment it is constructed, so later session changes do not reach an existing
 * builder.
 */
package net.garrimex.config;

import net.garrimex.session.UserSession;

public class LoginConfig {
    private final String userId;
    private final boolean isEnterpriseAuth;
    private final UserConfig userConfig;

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isEnterpriseAuth() {
        return isEnterpriseAuth;
    }

    private LoginConfig(String userId, UserConfig userConfig, boolean isEnterpriseAuth) {
        this.userId = userId;
        this.userConfig = userConfig;
        this.isEnterpriseAuth = isEnterpriseAuth;
    }

    public static class Builder {
        /**
         * Defaults to UserSession.userIdentity. userConfig stays null and isEnterpriseAuth stays
         * false unless they are set.
         */
        private String userId;
        private UserConfig userConfig;
        private boolean isEnterpriseAuth;

        public Builder() {
            this.userId = UserSession.userIdentity;
        }

        /**
         * Can be called repeatedly. Each call makes a new LoginConfig from the builder's current
         * fields.
         */
        public LoginConfig build() {
            return new LoginConfig(userId, userConfig, isEnterpriseAuth);
        }

        public Builder setEnterpriseAuth(boolean enterpriseAuth) {
            isEnterpriseAuth = enterpriseAuth;
            return this;
        }

        public Builder setUserConfig(UserConfig userConfig) {
            this.userConfig = userConfig;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Overwrites all three builder fields before building, so the builder keeps these values
         * for any later build() call.
         */
        public LoginConfig build(String userId, UserConfig userConfig, boolean isEnterpriseAuth) {
            this.userId = userId;
            this.userConfig = userConfig;
            this.isEnterpriseAuth = isEnterpriseAuth;
            return build();
        }
    }
}
