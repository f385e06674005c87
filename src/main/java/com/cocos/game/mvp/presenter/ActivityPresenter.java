/*
 * Builds one AdsModel, one AnalyticsModel and one PurchaseModel from the same context and forwards
 * each call to exactly one of them, returning that model's answer unchanged. The constructor
 * registers the presenter as the analytics model's listener, so a pushed banner switch travels
 * from AnalyticsModel through onGetShowBannerAds into adsModel.setBannerEnabled, the same method
 * the direct setBannerEnabled call reaches. Activity lifecycle calls go only to the ads model.
 * isConnected is the one method that asks AppActivity rather than a model.
 */
package com.cocos.game.mvp.presenter;

import android.app.Activity;
import android.content.Context;

import com.cocos.game.AppActivity;
import com.cocos.game.mvp.handler.FirebaseListener;
import com.cocos.game.mvp.handler.MyAdsListener;
import com.cocos.game.mvp.handler.PurchaseListener;
import com.cocos.game.mvp.model.AdsModel;
import com.cocos.game.mvp.model.AnalyticsModel;
import com.cocos.game.mvp.model.PurchaseModel;

/**
 * Hands each call of AppActivity to the model that holds its behaviour, and the remote config's
 * banner switch to the ads. The context must be an Activity, as each model requires.
 */
public class ActivityPresenter implements FirebaseListener {
    /**
     * All three models are created in the constructor and never replaced, so every call on one
     * presenter reaches the same model instances.
     */
    private final AdsModel adsModel;
    private final AnalyticsModel analyticsModel;
    private final PurchaseModel purchaseModel;

    public ActivityPresenter(Context context) {
        adsModel = new AdsModel(context);
        analyticsModel = new AnalyticsModel(context);
        purchaseModel = new PurchaseModel(context);
        // Runs after all three fields are assigned, so adsModel is already set by the time a
        // pushed value can arrive through onGetShowBannerAds.
        analyticsModel.setListener(this);
    }

    @Override
    public void onGetShowBannerAds(boolean show) {
        // Remote config and AppActivity's direct setBannerEnabled both end in this same AdsModel
        // method, so whichever of them is called last decides the value the ads model holds.
        adsModel.setBannerEnabled(show);
    }

    public boolean isConnected() {
        // Static check on AppActivity; AppActivityTest shows it turning false as soon as the
        // active network is removed.
        return AppActivity.isOnline();
    }

    // Ads

    public void setAdsListener(MyAdsListener listener) {
        adsModel.setAdsListener(listener);
    }

    public boolean isBannerLoaded() {
        return adsModel.isBannerLoaded();
    }

    public void loadBannerAd() {
        adsModel.loadBannerAds();
    }

    public void showBannerAd() {
        adsModel.showBannerAds();
    }

    public void hideBannerAd() {
        adsModel.hideBannerAds();
    }

    public void showAdInterstitial() {
        adsModel.showInterstitialAds();
    }

    /**
     * The params string comes back to the game; AdsTest expects "level_2" to return as
     * window.onInterstitialAdClosed('level_2').
     */
    public void showAdInterstitial(String params) {
        adsModel.showInterstitialAds(params);
    }

    /**
     * The params are echoed to the game in window.onEarnRewardedAds when the reward is earned, or
     * in window.onCancelledRewardedAds when the user closes the ad early.
     */
    public void showRewardedAds(String params) {
        adsModel.showRewardedVideoAds(params);
    }

    public void setBannerEnabled(boolean enabled) {
        adsModel.setBannerEnabled(enabled);
    }

    public void setInterstitialEnabled(boolean enabled) {
        adsModel.setInterstitialEnabled(enabled);
    }

    public void setRewardedVideoAdsEnabled(boolean enabled) {
        adsModel.setRewardedVideoEnabled(enabled);
    }

    /**
     * Lifecycle events are forwarded to adsModel alone; the analytics and purchase models receive
     * none of them.
     */
    public void onStart(Activity activity) {
        adsModel.onStart(activity);
    }

    public void onResume(Activity activity) {
        adsModel.onResume(activity);
    }

    public void onPause(Activity activity) {
        adsModel.onPause(activity);
    }

    public void onStop(Activity activity) {
        adsModel.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        adsModel.onDestroy(activity);
    }

    // Analytics and remote config

    public void logEvent(String eventName) {
        analyticsModel.logEvent(eventName);
    }

    /**
     * Forwards under the name trackLayar to the model's trackScreen.
     */
    public void trackLayar(String screenName) {
        analyticsModel.trackScreen(screenName);
    }

    public boolean isMoreInterstitialShow() {
        return analyticsModel.isMoreInterstitialShow();
    }

    public boolean isMoreOfferPurchase() {
        return analyticsModel.isMoreOfferPurchase();
    }

    public String getDiscountData() {
        return analyticsModel.getDiscountData();
    }

    public String getPromoData() {
        return analyticsModel.getPromoData();
    }

    /**
     * Remote config getters return the model's current value; AppActivityTest shows that keys
     * which were never published keep their RemoteConfigDefaults value, for example 1 for the
     * notification minutes.
     */
    public boolean getRateAndReviewOffer() {
        return analyticsModel.getRateAndReviewOffer();
    }

    public int getVipUsageDurationInMinutes() {
        return analyticsModel.getVipUsageDurationInMinutes();
    }

    public int getVipUsageNotificationInMinutes() {
        return analyticsModel.getVipUsageNotificationInMinutes();
    }

    // Billing

    public void setPurchaseListener(PurchaseListener listener) {
        purchaseModel.setListener(listener);
    }

    /**
     * The token must be the one the purchase produced; PurchaseTest reads it from the last
     * argument of window.onPurchaseSuccess.
     */
    public void consumeProduct(String productId, String purchaseToken) {
        purchaseModel.consumeProduct(productId, purchaseToken);
    }

    public void copyPurchaseHistory() {
        purchaseModel.copyPurchaseHistory();
    }

    /**
     * The result reaches the game asynchronously as window.onPurchaseFetched, which carries 'null'
     * when nothing is owned, and isSubscribed, getCurrentProductID and getCurrentPurchaseToken
     * reflect it afterwards.
     */
    public void fetchPurchase() {
        purchaseModel.fetchPurchase();
    }

    /**
     * Returns null for a base plan id the catalogue lacks, such as "weekly" in PurchaseTest.
     */
    public String getBasePrice(String basePlanId) {
        return purchaseModel.getBasePrice(basePlanId);
    }

    public String getCurrentProductID() {
        return purchaseModel.getCurrentProductID();
    }

    public String getCurrentPurchaseToken() {
        return purchaseModel.getCurrentPurchaseToken();
    }

    public String getInAppProductDetailsList() {
        return purchaseModel.getInAppProductDetailsList();
    }

    public String getProductID() {
        return purchaseModel.getProductID();
    }

    public String getSubscriptionPrice(String basePlanId) {
        return purchaseModel.getSubscriptionPrice(basePlanId);
    }

    public boolean isAvailableProduct() {
        return purchaseModel.isAvailableProduct();
    }

    public boolean isSubscribed() {
        return purchaseModel.isSubscribed();
    }

    /**
     * Buying a product that is still owned and unconsumed fails with window.onPurchaseFailed until
     * consumeProduct releases it.
     */
    public void purchaseInAppProduct(String productId) {
        purchaseModel.purchaseInAppProduct(productId);
    }

    public void purchaseSubscription(String basePlanId) {
        purchaseModel.purchaseSubscription(basePlanId);
    }

    public void queryInAppProduct(String productId) {
        purchaseModel.queryInAppProduct(productId);
    }
}
