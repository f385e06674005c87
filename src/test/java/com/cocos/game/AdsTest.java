/*
 * Drives the ad calls of AppActivity against fake ad services and checks what reaches the screen
 * and the game. The banner is judged by its load log together with the visibility of the AdView it
 * adds to the content view, while interstitial and rewarded results are judged by the scripts the
 * bridge logs. Tests run the main looper either fully with idle or one task at a time with
 * runOneTask, so that a request can arrive while a reload is still pending.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class AdsTest extends AppCase {
    /**
     * Scans only the direct children of the content view and throws when no AdView is among them,
     * so a banner that was never attached fails the test instead of returning null.
     */
    private AdView banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) return (AdView) content.getChildAt(i);
        }
        throw new AssertionError("no banner");
    }

    private boolean bannerShows() {
        // Needs both signals, because after hideBannerAd the load log remains while the view turns
        // GONE.
        return logs("cocos").contains("BANNER ADS LOADED!") && banner().getVisibility() == View.VISIBLE;
    }

    @Test
    public void bannerLoadsFirstThenShowsAndHides() {
        // Published before launch so the fetch made at start sees true; with no published value
        // the default is false, which the next test relies on.
        FirebaseRemoteConfig.publish(Map.of("show_banner_ad", true));
        launch();
        AppActivity.showBannerAd();
        idle();
        assertTrue(bannerShows());

        AppActivity.hideBannerAd();
        assertEquals(View.GONE, banner().getVisibility());
        AppActivity.showBannerAd();
        assertTrue(bannerShows());
        // A count of one proves the second show reused the banner already loaded instead of
        // loading it again.
        assertEquals(1, logs("cocos").stream().filter("BANNER ADS LOADED!"::equals).count());
    }

    @Test
    public void bannerStaysOffUnlessRemoteConfigShowsIt() {
        launch();
        AppActivity.showBannerAd();
        idle();
        assertFalse(bannerShows());
    }

    @Test
    public void interstitialClosesBackToTheGame() {
        launch();
        AppActivity.showAdInterstitial();
        idle();
        AppActivity.showAdInterstitialWithParam("level_2");
        idle();
        AppActivity.showAdInterstitialDownload("pack_3");
        idle();
        AppActivity.showAdInterstitialExit();
        idle();
        // subList(1, 5) skips index 0, the window.onResume() script sent at launch; a call with no
        // argument closes with an empty string, and the exit call closes with 'exit'.
        assertEquals(List.of("window.onInterstitialAdClosed('');", "window.onInterstitialAdClosed('level_2');",
                "window.onInterstitialAdClosed('pack_3');", "window.onInterstitialAdClosed('exit');"),
                scripts().subList(1, 5));
    }

    @Test
    public void closedInterstitialIsNotShownAgainWhileTheNextLoads() {
        launch();
        idle();
        AppActivity.showAdInterstitial();
        // Runs only the next queued task, so the first interstitial is shown and closed while its
        // replacement's load is still pending when the second request arrives.
        shadowOf(Looper.getMainLooper()).runOneTask();
        AppActivity.showAdInterstitialWithParam("level_2");
        idle();
        assertFalse(logs("cocos").contains("Ad failed to show fullscreen content."));
    }

    @Test
    public void rewardedAdRewardsOrCancels() {
        launch();
        AppActivity.showRewardVideoAds("coins");
        idle();
        assertTrue(scripts().contains("window.onEarnRewardedAds('coins');"));

        // From here on the fake rewarded ad is closed before the reward, so the game receives the
        // cancel callback with the "gems" params.
        RewardedAd.setUserClosesEarly(true);
        AppActivity.showRewardVideoAds("gems");
        idle();
        assertTrue(scripts().contains("window.onCancelledRewardedAds('gems');"));
    }

    @Test
    public void rewardedRequestDuringAReloadShowsOneAd() {
        launch();
        idle();
        AppActivity.showRewardVideoAds("coins");
        // Leaves the reload after "coins" unfinished, so "gems" is requested mid-reload; the exact
        // list proves each request produced one reward callback and no duplicate.
        shadowOf(Looper.getMainLooper()).runOneTask();
        AppActivity.showRewardVideoAds("gems");
        idle();
        assertEquals(List.of("window.onResume();", "window.onEarnRewardedAds('coins');",
                "window.onEarnRewardedAds('gems');"), scripts());
    }

    @Test
    public void rewardedRequestWithNoAdReadyIsServedWhenALoadFinishes() {
        // Offline before launch, so no rewarded ad loads and the first request ends in the toast
        // with no reward script.
        setOnline(false);
        launch();
        AppActivity.showRewardVideoAds("coins");
        idle();
        assertEquals("Gagal memuat iklan. Silakan coba lagi", ShadowToast.getTextOfLatestToast());
        assertFalse(scripts().contains("window.onEarnRewardedAds('coins');"));

        setOnline(true);
        // Back online, the same request is served once a load finishes.
        AppActivity.showRewardVideoAds("coins");
        idle();
        assertTrue(scripts().contains("window.onEarnRewardedAds('coins');"));
    }

    @Test
    public void adsEnabledSwitchesEveryFormat() {
        FirebaseRemoteConfig.publish(Map.of("show_banner_ad", true));
        launch();
        AppActivity.showBannerAd();
        idle();

        // Disabling hides the banner and suppresses both fullscreen formats, leaving only the
        // launch script in the log.
        AppActivity.setAdsEnabled(false);
        AppActivity.showAdInterstitial();
        AppActivity.showRewardVideoAds("coins");
        idle();
        assertEquals(View.GONE, banner().getVisibility());
        assertEquals(List.of("window.onResume();"), scripts());

        AppActivity.setAdsEnabled(true);
        // Re-enabling brings the banner back without another showBannerAd call.
        assertTrue(bannerShows());
        AppActivity.showAdInterstitial();
        idle();
        assertTrue(scripts().contains("window.onInterstitialAdClosed('');"));
    }
}
