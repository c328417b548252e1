/* Stand-in for the Play billing client: the answer to BillingClient.acknowledgePurchase. */
package billing;

import com.android.billingclient.api.BillingResult;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
