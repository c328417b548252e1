/* Stand-in for the Play billing client: the answer's response code (see BillingClient.BillingResponseCode). */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() {
        return responseCode;
    }
}
