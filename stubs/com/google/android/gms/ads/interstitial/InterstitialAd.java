// Stand-in for the Google Mobile Ads SDK (an ad network is not rebuilt here).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd extends MobileAds.FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        MobileAds.load(context, callback, InterstitialAd::new);
    }

    public void show(Activity activity) {
        present(() -> {});
    }
}
