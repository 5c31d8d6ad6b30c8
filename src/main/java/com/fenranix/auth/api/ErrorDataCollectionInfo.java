/*
 * Immutable error report built through a fluent Builder: each setter stores one value and returns
 * the builder so calls chain, and build copies all nine values into a new report. Values never set
 * stay null, and errorStatus stays 0.
 */
package com.fenranix.auth.api;

/**
 * One error report for the error collection server. ApiComponent fills it from a failed call and
 * sends it as JSON; the field names are the JSON keys.
 */
public class ErrorDataCollectionInfo {

    /**
     * Final with no getters, so a report cannot change after build.
     */
    private final String errorCode;
    private final int errorStatus;
    private final String errorMessage;
    private final String endpoint;
    private final String headerInfo;
    private final String requestParameter;
    private final String account;
    private final String version;
    private final String uuid;

    /**
     * Copies the builder's current values, so setters called on the builder afterwards do not
     * change this report.
     */
    private ErrorDataCollectionInfo(Builder builder) {
        errorCode = builder.errorCode;
        errorStatus = builder.errorStatus;
        errorMessage = builder.errorMessage;
        endpoint = builder.endpoint;
        headerInfo = builder.headerInfo;
        requestParameter = builder.requestParameter;
        account = builder.account;
        version = builder.version;
        uuid = builder.uuid;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private String errorCode;
        private int errorStatus;
        private String errorMessage;
        private String endpoint;
        private String headerInfo;
        private String requestParameter;
        private String account;
        private String version;
        private String uuid;

        public Builder() {
        }

        public Builder setErrorCode(String val) {
            errorCode = val;
            return this;
        }

        public Builder setErrorStatus(int val) {
            errorStatus = val;
            return this;
        }

        public Builder setErrorMessage(String val) {
            errorMessage = val;
            return this;
        }

        public Builder setEndpoint(String val) {
            endpoint = val;
            return this;
        }

        public Builder setHeaderInfo(String val) {
            headerInfo = val;
            return this;
        }

        public Builder setRequestParameter(String val) {
            requestParameter = val;
            return this;
        }

        public Builder setAccount(String val) {
            account = val;
            return this;
        }

        public Builder setVersion(String val) {
            version = val;
            return this;
        }

        public Builder setUuid(String val) {
            uuid = val;
            return this;
        }

        /**
         * May be called more than once; each call gives an independent snapshot, for example one
         * report with errorStatus 500 and then another with 404 after changing only the status.
         */
        public ErrorDataCollectionInfo build() {
            return new ErrorDataCollectionInfo(this);
        }
    }
}
