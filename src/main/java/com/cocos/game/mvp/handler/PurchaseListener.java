/*
 * Callbacks that report product queries, purchase outcomes, consumption and subscription checks;
 * purchase results and fetched purchases arrive as the billing library's Purchase object.
 */
package com.cocos.game.mvp.handler;

import com.android.billingclient.api.Purchase;

public interface PurchaseListener {
    void onQuerySuccess();
    void onQueryInAppSuccess(String productId, String result);
    void onQueryFailure(String params);
    void onPurchaseCancel();
    void onPurchaseFailed(String params);
    void onConsumedSucceed(String params);
    void onPurchaseSuccess(Purchase purchase);
    void onSubscribeFetched(boolean isSubscribed);
    void onPurchaseFetched(Purchase purchase);
}
