package com.android.billingclient.api;

import java.util.UUID;

/** For tests only: plays the user at the billing flow, who pays for the product or leaves the flow unpaid. */
public final class PayingUser {
    private PayingUser() {
    }

    public static void pays(boolean pays) {
        BillingClient.user = pays ? (context, product) -> new Purchase(context.getPackageName(), product.getProductId(),
                product.getProductType(), UUID.randomUUID().toString(), false) : BillingClient.UNPAID;
    }
}
