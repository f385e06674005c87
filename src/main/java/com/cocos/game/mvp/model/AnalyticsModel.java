/*
 * Logs events and screen views through Firebase Analytics and reads tuning values from Firebase
 * Remote Config. The constructor sets a one-hour minimum fetch interval and the defaults, then
 * fetches and activates. Until a fetch succeeds, the getters return the hard-coded field values. A
 * successful fetch copies each remote value into its field and pushes the banner flag to the
 * FirebaseListener. The Context must be an Activity, since the fetch listener is bound to it.
 */
package com.cocos.game.mvp.model;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.cocos.game.mvp.handler.FirebaseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import config.RemoteConfigDefaults;

public class AnalyticsModel{
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Cached copies of remote values; each keeps its initializer until the first successful fetch
     * overwrites it.
     */
    private boolean moreInterstitialShow = false, moreOfferPurchase = false, showBannerAds = false, rateAndReviewOffer = false;
    private int vipUsageDurationInMinutes = 3, vipUsageNotificationInMinutes = 1;
    /**
     * JSON strings with monthly and annual entries, handed to callers without parsing.
     */
    private String discountData = "{\"monthly\":90000,\"annual\":590000}", promoData = "{\"monthly\":40000,\"annual\":125000}";
    private FirebaseListener listener = null;
    private final Context context;

    public AnalyticsModel(Context context) {
        this.context = context;
        init();
    }

    private void fetchRemoteConfig()
    {
        // An Activity-scoped listener is removed when that Activity stops, so a fetch finishing
        // later is not handled.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener((Activity) context, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d("cocos", "Config params updated: " + updated);

                            // Only the banner value is pushed to the listener; the others are
                            // cached for callers to poll.
                            getShowBannerAds();
                            getMoreInterstitialAdsShow();
                            getMorePurchaseOffer();
                            setRateAndReviewOffer();
                            setVipUsageDurationInMinutes();
                            setVipNotificationInMinutes();
                            setDiscountData();
                            setPromoData();
                        } else {
                            // A failed fetch is retried at once by calling this method again, with
                            // no delay or limit on attempts.
                            fetchRemoteConfig();
                        }
                    }
                });
    }

    private void getMoreInterstitialAdsShow()
    {
        moreInterstitialShow = mFirebaseRemoteConfig.getBoolean("show_interstitial_more");
    }

    private void getMorePurchaseOffer()
    {
        moreOfferPurchase = mFirebaseRemoteConfig.getBoolean("show_purchase_offer_more");
    }

    private void getShowBannerAds()
    {
        showBannerAds = mFirebaseRemoteConfig.getBoolean("show_banner_ad");
        // The listener is read when the fetch completes, so one set after that gets no push and
        // must call isShowBannerAds.
        if (listener != null) {
            listener.onGetShowBannerAds(showBannerAds);
        }
    }

    private void init()
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetches within an hour of the last successful one are answered from the local cache.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Settings and defaults are applied asynchronously before the fetch starts; keys missing
        // remotely fall back to these defaults.
        mFirebaseRemoteConfig.setDefaultsAsync(RemoteConfigDefaults.DEFAULTS);
        fetchRemoteConfig();
    }

    private void setDiscountData()
    {
        discountData = mFirebaseRemoteConfig.getString("discount_data");
    }

    private void setPromoData()
    {
        promoData = mFirebaseRemoteConfig.getString("promo_data");
    }

    private void setRateAndReviewOffer()
    {
        rateAndReviewOffer = mFirebaseRemoteConfig.getBoolean("rate_and_review_offer");
    }

    private void setVipNotificationInMinutes()
    {
        // getLong is narrowed to int, so a value outside the int range wraps.
        vipUsageNotificationInMinutes = (int) mFirebaseRemoteConfig.getLong("vip_usage_notification_in_minutes");
    }

    private void setVipUsageDurationInMinutes()
    {
        vipUsageDurationInMinutes = (int) mFirebaseRemoteConfig.getLong("vip_usage_duration_in_minutes");
    }

    public String getDiscountData()
    {
        return discountData;
    }

    public String getPromoData()
    {
        return promoData;
    }

    public boolean getRateAndReviewOffer()
    {
        return rateAndReviewOffer;
    }

    public int getVipUsageDurationInMinutes()
    {
        return vipUsageDurationInMinutes;
    }

    public int getVipUsageNotificationInMinutes()
    {
        return vipUsageNotificationInMinutes;
    }

    public boolean isMoreInterstitialShow()
    {
        return moreInterstitialShow;
    }

    public boolean isMoreOfferPurchase()
    {
        return moreOfferPurchase;
    }

    public boolean isShowBannerAds()
    {
        return showBannerAds;
    }

    /**
     * Pairs become string parameters in one Bundle, and with no pairs the event is logged with a
     * null bundle. Example: logEvent("buy", Pair("sku","a"), Pair("sku","b")) logs sku=b, since a
     * repeated key overwrites the earlier one.
     */
    @SafeVarargs
    public final void logEvent(String eventName, Pair<String,String>... bundleValues)
    {
        Bundle bundle = null;

        if (bundleValues.length > 0)
        {
            bundle = new Bundle();
            for (Pair<String, String> pair: bundleValues) {
                bundle.putString(pair.first, pair.second);
            }
        }

        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public void setListener(FirebaseListener listener) {
        this.listener = listener;
    }

    public void trackScreen(String screen)
    {
        // Example: "Main Menu" is logged with screen name "Main Menu" and screen class "MainMenu",
        // since every run of whitespace is removed; screen must not be null.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screen.replaceAll("\\s+", ""));

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }
}
