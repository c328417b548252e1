/* Stand-in for the Play billing client: one purchase made through the BillingClient stand-in. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String product;
    final String type;
    final String token;
    boolean acknowledged = false;

    Purchase(String product, String type, String token) {
        this.product = product;
        this.type = type;
        this.token = token;
    }

    // Purchase state
    public int b() {
        // Always PURCHASED here, unlike the Play billing client, where a purchase can also be
        // PENDING.
        return PurchaseState.PURCHASED;
    }

    // Purchase token
    public String c() {
        return token;
    }

    // Product ids
    public ArrayList<String> e() {
        return new ArrayList<>(Collections.singletonList(product));
    }

    // Acknowledged?
    public boolean f() {
        return acknowledged;
    }
}
