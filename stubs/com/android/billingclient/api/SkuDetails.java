/* Stand-in for the Play billing client: the details of one product, as querySkuDetailsAsync gives them. */
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
