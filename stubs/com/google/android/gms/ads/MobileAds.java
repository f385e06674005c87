// Stand-in for the Google Mobile Ads SDK (an ad network is not rebuilt here).
// Answers arrive posted to the main looper, as the SDK's callbacks do; a load fails while no network is connected.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.function.Supplier;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** No mediation adapters are here, so the status map is empty. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(Collections::emptyMap));
    }

    // The stand-in's own plumbing, shared by its ad formats.

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static LoadAdError noNetwork() {
        return new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "Network Error");
    }

    public static <AdT> void load(Context context, AdLoadCallback<AdT> callback, Supplier<AdT> newAd) {
        post(() -> {
            if (isConnected(context)) {
                callback.onAdLoaded(newAd.get());
            } else {
                callback.onAdFailedToLoad(noNetwork());
            }
        });
    }

    /** A full-screen ad shows once: it is shown, counted, rewarded where it rewards, then closed by the user. */
    public static abstract class FullScreenAd {
        private FullScreenContentCallback callback;
        private boolean shown;

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        protected void present(Runnable reward) {
            boolean again = shown;
            shown = true;
            post(() -> {
                if (again) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown."));
                    return;
                }
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
                reward.run();
                callback.onAdDismissedFullScreenContent();
            });
        }
    }
}
