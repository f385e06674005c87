/*
 * Exercises the AppActivity features that are not ads or billing, each time on a freshly launched
 * activity: notification permission flow, connectivity, remote config values, analytics and crash
 * logging, links, mail, toasts, dialogs, device information and the screen-awake flag. Results are
 * read from Robolectric shadows, such as started intents, toasts, alert dialogs and the tagged
 * logs that the fake services write. Any state a test depends on, such as settings values,
 * permissions or published remote config, is set before launch, because the activity reads it
 * while starting.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class AppActivityTest extends AppCase {
    @Test
    public void startBuildsTheAppAndAsksForNotifications() {
        // Set before launch because the start reads ANDROID_ID to become the crash reporting user
        // id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        launch();

        assertTrue(logs(FirebaseCrashlytics.TAG).contains("user id: device-1"));
        assertTrue(scripts().contains("window.onResume();"));
        // With the permission neither granted nor explained, launch requests POST_NOTIFICATIONS
        // directly.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void notificationPermissionIsExplainedOrNotAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        launch();
        // An already granted permission is not requested again.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Izin Notifikasi", shadowOf(dialog).getTitle().toString());
        // The positive button sends the user to the app details settings screen, whose data is
        // "package:" followed by the package name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.cocos.game", settings.getDataString());
    }

    @Test
    public void connectivityFollowsTheNetwork() {
        launch();
        // IsConnected and isOnline both follow the active network that setOnline installs.
        assertTrue(AppActivity.IsConnected());
        setOnline(false);
        assertFalse(AppActivity.IsConnected());
        assertFalse(AppActivity.isOnline());
    }

    @Test
    public void remoteConfigValuesReachTheGame() {
        // Published before launch; only these five keys are set, so the assertions at the end
        // check that the others keep their defaults.
        FirebaseRemoteConfig.publish(Map.of("show_interstitial_more", true, "show_purchase_offer_more", true,
                "rate_and_review_offer", true, "vip_usage_duration_in_minutes", 30, "promo_data", "{\"monthly\":1}"));
        launch();

        assertTrue(AppActivity.IsShowMoreInterstitialAd());
        assertTrue(AppActivity.IsShowMoreOfferPurchase());
        assertTrue(AppActivity.getRateAndReviewOffer());
        assertEquals(30, AppActivity.getVipUsageDurationInMinutes());
        assertEquals("{\"monthly\":1}", AppActivity.getPromoData());
        // keys not published keep their defaults
        assertEquals(1, AppActivity.getVipUsageNotificationInMinutes());
        assertEquals("{\"monthly\":90000,\"annual\":590000}", AppActivity.getDiscountData());
    }

    @Test
    public void analyticsLogsEventsAndScreens() {
        launch();
        AppActivity.logEvent("level_start");
        AppActivity.trackScreen("Main Menu");

        // An event logged without parameters appears with "null" as its parameter bundle.
        assertEquals("logEvent: level_start null", logs(FirebaseAnalytics.TAG).get(0));
        String screen = logs(FirebaseAnalytics.TAG).get(1);
        assertTrue(screen, screen.startsWith("logEvent: screen_view"));
        assertTrue(screen, screen.contains("screen_name=Main Menu"));
        // The screen class is the screen name with its space removed: "Main Menu" becomes
        // "MainMenu".
        assertTrue(screen, screen.contains("screen_class=MainMenu"));
    }

    @Test
    public void crashReportingCarriesLogsKeysAndExceptions() {
        launch();
        AppActivity.crashlyticsLog("opened shop");
        AppActivity.recordException("bad save");
        AppActivity.addUIAction("menu");
        AppActivity.addUIAction("play");
        AppActivity.setLastScreenName("Shop");
        AppActivity.setLastUIAction("buy");

        // Each addUIAction sets the ui_actions key to the whole list so far, joined by ", ": first
        // "menu", then "menu, play".
        assertTrue(logs(FirebaseCrashlytics.TAG).containsAll(java.util.List.of("log: opened shop",
                "non-fatal: java.lang.Exception: bad save", "key ui_actions = menu", "key ui_actions = menu, play",
                "key last_screen_name = Shop", "key last_ui_action = buy")));
        // testCrash writes its custom log line first and then throws the RuntimeException.
        assertThrows(RuntimeException.class, AppActivity::testCrash);
        assertTrue(logs(FirebaseCrashlytics.TAG).contains("log: Custom Log Test Crash Super App!"));
    }

    @Test
    public void inAppReviewRunsTheFlow() {
        launch();
        AppActivity.executeInAppReview();
        idle();
        // The review flow completes on the main looper, which is why idle runs before the check.
        assertTrue(logs("cocos").contains("launchReviewFlow: complete running review flow"));
    }

    @Test
    public void linksAndMailOpenTheirApps() {
        launch();
        // Each link starts one activity; nextStarted removes it from the queue, so the checks read
        // the intents in the order they were started.
        AppActivity.OpenIntentURL("https://example.com/news");
        assertEquals("https://example.com/news", nextStarted().getDataString());
        AppActivity.OpenYoutubeChannel();
        assertEquals("vnd.youtube.com/channel/EXAMPLE_CHANNEL_ID", nextStarted().getDataString());
        AppActivity.ShowRateReview();
        assertEquals("market://details?id=com.cocos.game", nextStarted().getDataString());
        // The profile intent targets the app package directly and uses the "_u" path.
        AppActivity.openInstagram("studio");
        Intent instagram = nextStarted();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("http://instagram.com/_u/studio", instagram.getDataString());
        AppActivity.openPublisherPage();
        assertEquals("market://search?q=pub:Example Studio", nextStarted().getDataString());
        AppActivity.GoesToPlayStore("com.example.other");
        assertEquals("market://details?id=com.example.other", nextStarted().getDataString());

        // The HTML body is reduced to plain text, so "<b>Hi</b>" arrives as "Hi".
        AppActivity.sendMail("<b>Hi</b>");
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Super App - 1.1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void linksWithNoAppToOpenThemFallBack() {
        launch();
        // From here on, starting an activity that nothing resolves throws, which sends both calls
        // below down their toast path, giving two toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        AppActivity.ShowRateReview();
        assertEquals("Please Check Your Connection!", ShadowToast.getTextOfLatestToast());
        AppActivity.sendMail("Hi");
        assertEquals(2, ShadowToast.shownToastCount());

        // without the Instagram app the profile opens in a browser
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/studio"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the web intent is made resolvable, so the profile falls back to a plain intent with
        // no package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        AppActivity.openInstagram("studio");
        Intent opened = nextStarted();
        assertNull(opened.getPackage());
        assertEquals(web.getData(), opened.getData());
    }

    @Test
    public void toastsAndDialogShowTheirText() {
        launch();
        // Both spellings of the toast method show their text.
        AppActivity.ShowToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        AppActivity.showToast("Loaded");
        assertEquals("Loaded", ShadowToast.getTextOfLatestToast());

        AppActivity.makeSimpleDialog("New level unlocked");
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Info", dialog.getTitle().toString());
        assertEquals("New level unlocked", dialog.getMessage().toString());
    }

    @Test
    public void deviceInfoIsReported() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        launch();
        assertEquals("device-2", AppActivity.getAndroidID());
        // The version string pairs a name with the SDK level; under this runtime's SDK 35 the name
        // comes out as "Unknown".
        assertEquals("Unknown (SDK 35)", AppActivity.getAndroidVersion());
        assertEquals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, AppActivity.getManufacturerModel());
        assertEquals(19, AppActivity.getVersionCode());
        assertEquals("1.1.0", AppActivity.getVersionName());
        assertEquals("com.solitekids.superapp", AppActivity.getCurrentPackageName());
        AppActivity.nativeLog("from script");
        assertTrue(logs("cocos").contains("from script"));
    }

    @Test
    public void keepDeviceAwakeSetsAndClearsTheWindowFlag() {
        launch();
        AppActivity.keepDeviceAwake(true);
        assertTrue(keepsScreenOn());
        AppActivity.keepDeviceAwake(false);
        assertFalse(keepsScreenOn());
    }

    private boolean keepsScreenOn() {
        // Tests the single FLAG_KEEP_SCREEN_ON bit, so other window flags do not affect the
        // result.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Pops the next started intent, so calling it twice returns two different intents.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }
}
