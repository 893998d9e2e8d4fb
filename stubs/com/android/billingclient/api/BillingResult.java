/*
 * Stand-in for Play Billing (library 3 API): the response code and debug message of a call.
 */
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;
    /**
     * Stays empty: this stub's builder has no setDebugMessage, unlike Play Billing's.
     */
    private String debugMessage = "";

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return result;
        }
    }
}
