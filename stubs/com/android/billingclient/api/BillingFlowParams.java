/* Stand-in for the Play billing client: the product that launchBillingFlow is to sell. */
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams a() {
            // A missing SkuDetails is accepted here, unlike the Play billing client, whose build()
            // throws.
            return new BillingFlowParams(skuDetails);
        }
    }
}
