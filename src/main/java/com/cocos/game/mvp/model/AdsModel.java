/*
 * Drives banner, interstitial and rewarded ads for one Activity through the Google Mobile Ads SDK.
 * The constructor tags requests as child-directed, initializes the SDK, starts loading a rewarded
 * and an interstitial ad and attaches a banner view at the bottom of the screen. Full-screen ads
 * are held in mInterstitialAd and mVideoAds; a show call either shows the held ad or starts a
 * load, and the shared FullScreenCallback drops the held ad on dismissal and loads the next one.
 * Results go to the MyAdsListener, tagged with the params string given to the show call. Per-type
 * enable flags gate loading and showing, and load callbacks, the reward callback and show methods
 * all read and write the same fields.
 */
package com.cocos.game.mvp.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cocos.game.mvp.handler.MyAdsListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdsModel
{
    /**
     * Ad unit identifiers passed to the load calls, one per format.
     */
    private static final String INTERSTITIAL_ID = "ca-app-pub-0000000000000000/1111111111";
    private static final String REWARDED_VIDEO_ID = "ca-app-pub-0000000000000000/2222222222";
    private static final String BANNER_UNIT_ID = "ca-app-pub-0000000000000000/3333333333";

    /**
     * Set true when the banner reports a loaded ad; a load failure clears it only while banners
     * are disabled.
     */
    private boolean isBannerAdsExist = false;
    private boolean isInterstitialAdsExist = false;
    private boolean isBannerEnabled = true;
    /**
     * Set by loadBannerAds as soon as a request is sent, not on success; hideBannerAds acts only
     * once this is true.
     */
    private boolean isBannerLoaded = false;
    private boolean isInterstitialEnabled = true;
    private boolean isRewardedVideoEnabled = true;
    /**
     * Stops a second rewarded load from starting while one is in flight; both load callbacks clear
     * it.
     */
    private boolean isRewardedVideoLoading = false;
    /**
     * Request string of the pending or showing rewarded ad; a non-empty value means a caller is
     * waiting, so a finished load shows the ad and a failed load shows a toast.
     */
    private String rewardedVideoAdsParam = "";
    /**
     * Request string of the last interstitial actually shown, reported on close and tested when a
     * load fails.
     */
    private String interstitialAdsParam = "";
    private AdView adView;
    private InterstitialAd mInterstitialAd;
    private RewardedAd mVideoAds;
    private final Context context;
    private MyAdsListener listener = null;
    /**
     * Set by the reward callback during a rewarded show, then read and cleared on dismissal to
     * choose between the reward and cancel callbacks.
     */
    boolean hasRewarded = false;

    enum AdType {
        BANNER, INTERSTITIAL, REWARDED
    }

    /**
     * One instance is attached to each loaded full-screen ad, tagged with its type, so dismissal
     * and show failures update the matching held ad and listener callback.
     */
    class FullScreenCallback extends FullScreenContentCallback
    {
        private AdType adType;

        FullScreenCallback(AdType adType) {
            this.adType = adType;
        }

        @Override
        public void onAdClicked() {
            // Called when a click is recorded for an ad.
            Log.d("cocos", "Ad was clicked.");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            // Set the ad reference to null so you don't show the ad a second time.
            Log.d("cocos", "Ad dismissed fullscreen content.");
            // Example: the user watches to the end, onUserEarnedReward sets hasRewarded, and
            // dismissal sends onAdsRewarded(param); closing early leaves it false and sends
            // onCancelledAdsRewarded(param).
            if (adType == AdType.REWARDED) {
                // A shown ad cannot be shown again, so the reference is dropped and
                // isRewardedAdsExist returns false until the reload finishes.
                mVideoAds = null;
                if (hasRewarded && listener != null) {
                    hasRewarded = false;
                    listener.onAdsRewarded(rewardedVideoAdsParam);
                }
                else if (listener != null) {
                    listener.onCancelledAdsRewarded(rewardedVideoAdsParam);
                }
                // Cleared before the reload so that the reload's onAdLoaded only holds the new ad
                // instead of showing it straight away.
                rewardedVideoAdsParam = "";

                // reload the video ad
                loadRewardedVideoAds();

            } else if (adType == AdType.INTERSTITIAL) {
                Log.d("cocos", "Intertitial Ads closed");
                // The spent ad is dropped and the next one requested before the listener hears
                // about the close.
                mInterstitialAd = null;
                loadInterstitialAds();
                if (listener != null)
                    listener.onInterstitialAdsClosed(interstitialAdsParam);
                // The flag goes false here although a load was just requested; that load's
                // onAdLoaded sets it back to true when the new ad arrives.
                isInterstitialAdsExist = false;
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when ad fails to show.
            Log.e("cocos", "Ad failed to show fullscreen content.");
            // A rewarded show failure is reported as a cancel; no reload starts here, so the next
            // showRewardedVideoAds call triggers one.
            if (adType == AdType.REWARDED) {
                mVideoAds = null;
                if (listener != null)
                    listener.onCancelledAdsRewarded(rewardedVideoAdsParam);
            } else if (adType == AdType.INTERSTITIAL) {
                // The interstitial is dropped with no reload and no listener call; the next
                // showInterstitialAds starts a new load.
                mInterstitialAd = null;
            }
        }

        @Override
        public void onAdImpression() {
            // Called when an impression is recorded for an ad.
            Log.d("cocos", "Ad recorded an impression.");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when ad is shown.
            Log.d("cocos", "Ad showed fullscreen content.");
        }
    }

    /**
     * Records banner load results in isBannerAdsExist and keeps a banner that loads while banners
     * are off hidden.
     */
    class BannerAdListener extends AdListener
    {
        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // Code to be executed when an ad request fails.
            Log.d("cocos", "BANNER ADS FAILED TO LOAD!");
            // While banners are enabled a failed request leaves isBannerAdsExist unchanged, so an
            // earlier successful load still counts.
            if (!isBannerEnabled) {
                isBannerAdsExist = false;
            }
        }

        @Override
        public void onAdLoaded() {
            // Code to be executed when an ad finishes loading.
            Log.d("cocos", "BANNER ADS LOADED!");
            isBannerAdsExist = true;
            // A banner that finishes loading after being disabled or hidden stays hidden.
            if (!isBannerEnabled)
                adView.setVisibility(View.GONE);
        }

        @Override
        public void onAdClosed() {
            // Code to be executed when an ad finishes closed.
            Log.d("cocos", "BANNER ADS CLOSED!");
        }
    }

    /**
     * The context must be an Activity, because banner attachment and every show call cast it.
     */
    public AdsModel(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        // Set before initialization and before any load, so every request this class makes carries
        // the child-directed tag.
        RequestConfiguration configuration =
                MobileAds.getRequestConfiguration().toBuilder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .build();
        MobileAds.setRequestConfiguration(configuration);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(context, initializationStatus -> {
            Log.d("cocos", initializationStatus.getAdapterStatusMap().toString());
        });

        // Rewarded and interstitial loads begin here; the banner view is attached, but nothing is
        // requested until loadBannerAds is called.
        initRewardedVideoAds();
        initBannerAds();
        initInterstitialAds();
    }

    /**
     * Creates a standard-size banner and lays it over the Activity's content, full width along the
     * bottom edge; because it is built in the constructor, the lifecycle and show/hide methods can
     * rely on adView.
     */
    private void initBannerAds() {
        // Initialize the banner ads view
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_UNIT_ID);

        // Set the AdListener.
        adView.setAdListener(new BannerAdListener());

        ((Activity) context).addContentView(adView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        ));
    }

    private void initInterstitialAds() {
        // load interstitial ads
        loadInterstitialAds();
    }

    private void initRewardedVideoAds() {
        loadRewardedVideoAds();
    }

    /**
     * Starts an asynchronous interstitial load unless interstitials are disabled; unlike the
     * rewarded load, no in-flight flag is kept, so each call sends its own request.
     */
    private void loadInterstitialAds() {
        if (!isInterstitialEnabled)
            return;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, INTERSTITIAL_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // Attaching the shared callback is what lets dismissal drop this ad and request
                // the next one.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenCallback(AdType.INTERSTITIAL));
                Log.d("cocos", "Intertitial Ads loaded");

                isInterstitialAdsExist = true;
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("cocos", loadAdError.toString());
                mInterstitialAd = null;

                isInterstitialAdsExist = false;
                Log.d("cocos", "Intertitial Ads failed to load");
                // interstitialAdsParam is assigned only when an ad is shown, so the toast appears
                // only if the last interstitial shown was requested with a non-empty string.
                if (!interstitialAdsParam.isEmpty()) {
                    Toast.makeText(context, "Gagal menampilkan iklan. Silakan dicoba kembali.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts a rewarded load unless rewarded ads are disabled or a load is already in flight.
     */
    private void loadRewardedVideoAds()
    {
        if (!isRewardedVideoEnabled)
            return;

        // One load at a time: a show call made while one is pending waits for its onAdLoaded.
        if (isRewardedVideoLoading)
            return;
        isRewardedVideoLoading = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, REWARDED_VIDEO_ID, adRequest, new RewardedAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        isRewardedVideoLoading = false;
                        mVideoAds = rewardedAd;
                        mVideoAds.setFullScreenContentCallback(new FullScreenCallback(AdType.REWARDED));
                        Log.d("cocos", "Ad was loaded.");

                        // Example: showRewardedVideoAds("x") with no ad ready stores "x" and
                        // loads; when the load lands here mVideoAds is set, so the repeated call
                        // shows the ad at once.
                        if (!rewardedVideoAdsParam.isEmpty()) {
                            showRewardedVideoAds(rewardedVideoAdsParam);
                        }
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("cocos", "rewardAd: " + loadAdError);
                        isRewardedVideoLoading = false;
                        mVideoAds = null;
                        // Only a waiting caller gets the toast, so background reloads fail
                        // silently; the stored request string is left as it is, so a later
                        // successful load still shows the ad for it.
                        if (!rewardedVideoAdsParam.isEmpty()) {
                            Toast.makeText(context, "Gagal memuat iklan. Silakan coba lagi", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Hides and pauses the banner, but only when banners are enabled and loadBannerAds has run;
     * otherwise nothing changes.
     */
    public void hideBannerAds() {
        // hide banner ads
        if (!isBannerEnabled)
            return;

        if (isBannerLoaded) {
            adView.setVisibility(View.GONE);
            adView.pause();
        }
    }

    public boolean isBannerAdsExist() {
        return isBannerAdsExist;
    }

    public boolean isBannerEnabled() {
        return isBannerEnabled;
    }

    public boolean isBannerLoaded() {
        return isBannerLoaded;
    }

    public boolean isInterstitialAdsExist() {
        return isInterstitialAdsExist;
    }

    public boolean isInterstitialEnabled() {
        return isInterstitialEnabled;
    }

    /**
     * Readiness comes from the held ad itself, which is non-null from a successful load until
     * dismissal or a show failure.
     */
    public boolean isRewardedAdsExist() {
        return mVideoAds != null;
    }

    public boolean isRewardedVideoEnabled() {
        return isRewardedVideoEnabled;
    }

    /**
     * Sends a banner request when banners are enabled; isBannerLoaded is set at once, while
     * isBannerAdsExist waits for the listener's onAdLoaded.
     */
    public void loadBannerAds() {
        // load banner ads
        if (!isBannerEnabled)
            return;

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        isBannerLoaded = true;
    }

    /**
     * The banner view is paused, resumed and destroyed along with its host Activity through these
     * lifecycle forwards.
     */
    public void onDestroy(Activity activity) {
        // Called when Destroy.
        if (adView != null) {
            adView.destroy();
        }
    }

    public void onPause(Activity activity) {
        // Called when Pause.
        if (adView != null) {
            adView.pause();
        }
    }

    public void onResume(Activity activity) {
        // Called when Resume.
        if (adView != null) {
            adView.resume();
        }
    }

    public void onStart(Activity activity) {
        // Called when Start.
        // do nothing
    }

    public void onStop(Activity activity) {
        // Called when Stop.
        // do nothing
    }

    /**
     * The listener may be null or replaced at any time, and each callback site checks for null
     * before calling it.
     */
    public void setAdsListener(MyAdsListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters: enabling sets the flag before showBannerAds, and disabling calls
     * hideBannerAds before clearing it, because both methods return early while banners are
     * disabled. Example: setBannerEnabled(false) after a load hides and pauses the view, then
     * turns the flag off.
     */
    public void setBannerEnabled(boolean bannerEnabled) {
        if (isBannerEnabled == bannerEnabled)
            return;

        // show/hide banner ads
        if (bannerEnabled) {
            isBannerEnabled = true;
            showBannerAds();
        } else {
            hideBannerAds();
        }

        isBannerEnabled = bannerEnabled;
    }

    /**
     * Only the flag changes: a held interstitial stays loaded, and re-enabling starts no load
     * until the next show call.
     */
    public void setInterstitialEnabled(boolean interstitialEnabled) {
        if (isInterstitialEnabled == interstitialEnabled)
            return;

        // enable/disable interstitial ads
        isInterstitialEnabled = interstitialEnabled;
    }

    /**
     * Only the flag changes: it gates later loads and shows, while a held ad or a load already in
     * flight is left alone.
     */
    public void setRewardedVideoEnabled(boolean rewardedVideoEnabled) {
        if (isRewardedVideoEnabled == rewardedVideoEnabled)
            return;

        // enable/disable rewarded ads
        isRewardedVideoEnabled = rewardedVideoEnabled;
    }

    /**
     * this function will show ads directly
     */
    public void showBannerAds() {
        // show banner ads
        if (!isBannerEnabled)
            return;

        // isBannerLoaded is not checked, so the view is made visible and resumed even before any
        // banner request.
        adView.setVisibility(View.VISIBLE);
        adView.resume();
    }

    /**
     * With no interstitial held, params is not stored and the finished load does not show the ad,
     * so the caller has to call again.
     */
    public void showInterstitialAds(String params) {
        Log.d("cocos", "Param: " + params);
        // show interstitial ads
        if (!isInterstitialEnabled)
            return;

        // params is stored before the show so that the close callback reports it.
        if (mInterstitialAd != null) {
            interstitialAdsParam = params;
            mInterstitialAd.show((Activity) context);
        } else {
            // load interstitial ads
            loadInterstitialAds();
        }
    }

    /**
     * Shows the interstitial ad if one is loaded, otherwise starts loading one.
     */
    public void showInterstitialAds() {
        // show interstitial ads
        if (!isInterstitialEnabled)
            return;

        // The empty string is what the close callback reports, and it keeps the load-failure toast
        // from appearing.
        if (mInterstitialAd != null) {
            interstitialAdsParam = "";
            mInterstitialAd.show((Activity) context);
        } else {
            // load interstitial ads
            loadInterstitialAds();
        }
    }

    public void showRewardedVideoAds(String params) {
        // show reward video ads
        if (!isRewardedVideoEnabled)
            return;

        // Stored before the ready check so that, if no ad is ready, the onAdLoaded of the pending or
        // newly started load shows the ad for this same request.
        rewardedVideoAdsParam = params;

        // With an ad ready it is shown at once, and the reward listener only sets hasRewarded,
        // since the outcome is reported on dismissal. With none ready, a non-empty params is
        // served when the load finishes, while an empty one leaves the loaded ad held but not
        // shown.
        if (mVideoAds != null) {
            mVideoAds.show((Activity) context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.d("cocos", "The user earned the reward. " + rewardItem.getAmount());
                    hasRewarded = true;
                }
            });
        } else {
            // load rewardedVideo ads
            loadRewardedVideoAds();
        }
    }
}
