// Stand-in for the Play Billing Library (a billing service is not rebuilt here).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String packageName;
    private final List<String> products;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;
    /** The store's own record of the product type, not part of the purchase data. */
    final transient String productType;

    Purchase(String packageName, String productId, String productType, String purchaseToken, boolean acknowledged) {
        this.packageName = packageName;
        this.products = Collections.singletonList(productId);
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.purchaseState = PurchaseState.PURCHASED;
        this.acknowledged = acknowledged;
    }

    Purchase acknowledge() {
        return new Purchase(packageName, products.get(0), productType, purchaseToken, true);
    }

    public String getPackageName() { return packageName; }
    public List<String> getProducts() { return products; }
    public String getPurchaseToken() { return purchaseToken; }
    public int getPurchaseState() { return purchaseState; }
    public boolean isAcknowledged() { return acknowledged; }
}
