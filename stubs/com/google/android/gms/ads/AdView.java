// Stand-in for the Google Mobile Ads SDK (an ad network is not rebuilt here).
// A loaded banner is a plain grey bar of the ad size's height: no creative is drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private AdListener listener;
    private AdSize size;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(() -> {
            if (MobileAds.isConnected(getContext())) {
                setBackgroundColor(Color.GRAY);
                setMinimumHeight((int) (size.height * getResources().getDisplayMetrics().density));
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(MobileAds.noNetwork());
            }
        });
    }

    /** No ad refreshes here, so there is nothing to pause, resume or release. */
    public void pause() {}
    public void resume() {}
    public void destroy() {}
}
