/* Stand-in for the Play billing client: the answer to BillingClient.consumeAsync. */
package billing;

import com.android.billingclient.api.BillingResult;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
