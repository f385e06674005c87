// Stand-in for the Google Mobile Ads SDK (an ad network is not rebuilt here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
}
