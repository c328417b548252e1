/*
 * Stand-in for the Play billing client: there is no store on this machine, so it answers unpaid.
 * Every answer is posted to the main looper, never given inside the call, and none is given once
 * endConnection() has been called. A flow answers USER_CANCELED with no purchase, unless a test's own
 * call to payNextFlow() has made the next flow paid; a product bought in this run and not consumed
 * answers ITEM_ALREADY_OWNED.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import billing.AcknowledgePurchaseParams;
import billing.AcknowledgePurchaseResponseListener;
import billing.BillingClientStateListener;
import billing.ConsumeParams;
import billing.ConsumeResponseListener;
import billing.PurchasesResponseListener;
import billing.PurchasesUpdatedListener;
import billing.QueryPurchasesParams;
import billing.SkuDetailsResponseListener;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static boolean nextFlowPaid = false;
    private static final List<Purchase> owned = new ArrayList<>();
    private static int lastToken = 0;

    private final PurchasesUpdatedListener listener;
    private boolean ended = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    // Only a test calls this: the next billing flow is paid
    public static void payNextFlow() {
        nextFlowPaid = true;
    }

    // Only a test calls this: forget what this run bought
    public static void forgetPurchases() {
        owned.clear();
        nextFlowPaid = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        // Pending purchases: nothing to turn on here
        public Builder b() {
            return this;
        }

        /**
         * Builds with no checks, unlike the Play billing client, whose build() throws
         * IllegalArgumentException when no listener is set or pending purchases were not enabled.
         */
        public BillingClient a() {
            return new BillingClient(listener);
        }
    }

    private void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ended) answer.run();
        });
    }

    private static Purchase ownedWithToken(String token) {
        for (Purchase purchase : owned) if (purchase.token.equals(token)) return purchase;
        return null;
    }

    public void endConnection() {
        ended = true;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always answers OK, and the other calls work without it, unlike the Play billing client,
        // which can fail setup and answers SERVICE_DISCONNECTED before a connection.
        answer(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        // Makes one SkuDetails for every id asked, unlike the Play billing client, which leaves
        // out ids the store does not know.
        for (String sku : params.skus) details.add(new SkuDetails(sku, params.type));
        answer(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails sku = params.skuDetails;
        int code = BillingResponseCode.USER_CANCELED;
        List<Purchase> bought = null;
        for (Purchase purchase : owned) if (purchase.e().contains(sku.sku)) code = BillingResponseCode.ITEM_ALREADY_OWNED;
        if (code != BillingResponseCode.ITEM_ALREADY_OWNED && nextFlowPaid) {
            nextFlowPaid = false;
            Purchase purchase = new Purchase(sku.sku, sku.type, "token-" + (++lastToken));
            owned.add(purchase);
            bought = Collections.singletonList(purchase);
            code = BillingResponseCode.OK;
        }
        BillingResult result = new BillingResult(code);
        List<Purchase> purchases = bought;
        answer(() -> listener.onPurchasesUpdated(result, purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Purchase purchase = ownedWithToken(params.getPurchaseToken());
        if (purchase != null) purchase.acknowledged = true;
        // Answers OK even for a token it does not hold, unlike the Play billing client;
        // consumeAsync does the same.
        answer(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        owned.remove(ownedWithToken(params.getPurchaseToken()));
        answer(() -> consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) if (purchase.type.equals(params.getProductType())) found.add(purchase);
        answer(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }
}
