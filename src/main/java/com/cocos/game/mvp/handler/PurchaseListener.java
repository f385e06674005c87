package com.cocos.game.mvp.handler;

import com.android.billingclient.api.Purchase;

/**
 * Receives billing results. onPurchaseSuccess and onPurchaseFetched each carry a single Purchase,
 * not a list.
 */
public interface PurchaseListener {
    void onQuerySuccess();
    void onQueryInAppSuccess(String tokenId, String signature);
    void onQueryFailure(String params);
    void onPurchaseCancel();
    void onPurchaseFailed(String params);
    void onConsumedSucceed(String params);
    void onPurchaseSuccess(Purchase purchaseList);
    void onSubscribeFetched(boolean purchases);
    void onPurchaseFetched(Purchase purchaseList);
}
