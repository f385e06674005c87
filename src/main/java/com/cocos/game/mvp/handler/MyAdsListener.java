/*
 * Callbacks through which the ad model reports reward, cancel, load-failure and interstitial-close
 * outcomes, each with its request string.
 */
package com.cocos.game.mvp.handler;

public interface MyAdsListener {
    void onAdsRewarded(String params);
    void onCancelledAdsRewarded(String params);
    void onFailedToLoadRewardedAds(String params);
    void onInterstitialAdsClosed(String params);
    void onFailedToLoadInterstitialAds(String param);
}
