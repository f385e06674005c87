// Stand-in for the Google Mobile Ads SDK (an ad network is not rebuilt here).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends MobileAds.FullScreenAd {
    /** The reward that this stand-in's ad unit grants. */
    private static final int REWARD_AMOUNT = 1;
    private static boolean userClosesEarly = false;

    /** For tests only: whether the user closes the ad before it ends, earning nothing. */
    public static void setUserClosesEarly(boolean closesEarly) {
        userClosesEarly = closesEarly;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        MobileAds.load(context, callback, RewardedAd::new);
    }

    /** A user who watches to the end earns the reward before the ad closes. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        boolean rewarded = !userClosesEarly;
        present(() -> {
            if (rewarded) {
                listener.onUserEarnedReward(() -> REWARD_AMOUNT);
            }
        });
    }
}
