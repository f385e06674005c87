/*
 * Base for the activity tests: before each test it resets the fake billing, remote config and
 * rewarded ad services, and it offers helpers to launch AppActivity, run the main looper, switch
 * the network and read tagged logs. A test sets up a fake, calls launch, calls static AppActivity
 * methods, runs idle and then inspects logs or scripts.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PayingUser;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Launches AppActivity as Android would, over outside services reset to their defaults. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected AppActivity activity;

    /**
     * The fakes keep their settings in static state, which would otherwise carry over from one
     * test to the next.
     */
    @Before
    public void resetServices() {
        // Defaults: an empty catalogue, a user who leaves the billing flow unpaid, no published
        // remote values, and rewarded ads watched to the end.
        BillingClient.setCatalogue();
        PayingUser.pays(false);
        FirebaseRemoteConfig.publish(Collections.emptyMap());
        RewardedAd.setUserClosesEarly(false);
    }

    protected AppActivity launch() {
        // setup() takes the activity through create, start and resume; each call builds a new
        // activity and replaces the field, so a second launch sees fakes changed in between.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        return activity;
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including callbacks those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network when online; null removes the active network, which the app
        // reads as offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected static List<String> logs(String tag) {
        // Keeps only the message text of each entry, in the order the entries were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The scripts handed to the game. */
    protected static List<String> scripts() {
        return logs(CocosJavascriptJavaBridge.TAG);
    }
}
