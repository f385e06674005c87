/*
 * Hosts the Cocos game and exposes static entry points that reach ads, billing, analytics, crash
 * reporting and device services through the single instance kept in _appActivity. Those static
 * methods depend on onCreate having run, since it assigns the instance and builds the presenter,
 * in-app services and crash manager they call. Results flow back the other way: presenter
 * listeners call the call* methods, which build a window.* script snippet and evaluate it on the
 * game thread. Archive extraction is registered as the JsbBridge callback and runs on a small
 * thread pool, reporting completion through the same script path. Lifecycle events go to
 * SDKWrapper and, for most stages, to the presenter as well.
 */
package com.cocos.game;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.cocos.game.mvp.handler.MyAdsListener;
import com.cocos.game.mvp.handler.PurchaseListener;
import com.cocos.game.mvp.presenter.ActivityPresenter;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.lib.JsbBridge;
import com.cocos.service.SDKWrapper;
import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lingala.zip4j.ZipFile;

public class AppActivity extends CocosActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Set in onCreate to the running instance; every static method dereferences it, so a call
     * before onCreate throws NullPointerException.
     */
    private static AppActivity _appActivity;

    private static final String TAG = "cocos";

    /**
     * Three-thread pool created in onCreate, used only by unzip and shut down in onDestroy.
     */
    private ExecutorService executorService;
    /**
     * Most static methods delegate to this object for ads, billing, connectivity and analytics.
     */
    private ActivityPresenter presenter;
    private InAppServices inAppServices;

    private CrashlyticsManager crashlyticsManager;

    /**
     * Asks the presenter for connectivity, whereas isOnline below queries ConnectivityManager
     * directly.
     */
    public static boolean IsConnected (){
        return _appActivity.presenter.isConnected();
    }
    public static boolean IsShowMoreInterstitialAd () {
        return _appActivity.presenter.isMoreInterstitialShow();
    }

    public static boolean IsShowMoreOfferPurchase () {
        return _appActivity.presenter.isMoreOfferPurchase();
    }
    /**
     * No ActivityNotFoundException handling here, so a URL no installed app can open makes
     * startActivity throw to the caller.
     */
    public static void OpenIntentURL(String URL) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        _appActivity.startActivity(i);
    }
    /**
     * Tries the app-specific URI first and falls back to the https form, which any browser can
     * handle, when no activity resolves the first one.
     */
    public static void OpenYoutubeChannel () {
        try {
            _appActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube.com/channel/EXAMPLE_CHANNEL_ID")));
        } catch (ActivityNotFoundException e) {
            _appActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID")));
        }
    }
    /**
     * The market: scheme needs a store app; when none resolves the intent, a toast is shown
     * instead of throwing.
     */
    public static void ShowRateReview() {
        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _appActivity.getPackageName()));
        try {
            _appActivity.startActivity(rate);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(_appActivity, "Please Check Your Connection!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Posting to the UI thread lets callers on any thread show a toast.
     */
    public static void ShowToast(String message) {
        _appActivity.runOnUiThread(() -> {
            Toast
                    .makeText(_appActivity, message, Toast.LENGTH_LONG)
                    .show();
        });
    }

    /**
     * Passes the UI action straight to the crash manager, alongside setLastUIAction below.
     */
    public static void addUIAction(String UI) {
        _appActivity.crashlyticsManager.addUIAction(UI);
    }

    /**
     * Only acts when the permission is missing and the device runs API 33 or higher; on older
     * versions nothing is requested. With a rationale pending it shows a dialog; otherwise it
     * requests directly, and the answer arrives in onRequestPermissionsResult under
     * PERMISSION_REQUEST_CODE.
     */
    private void askNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    // Dialog text is Indonesian: it asks the user to allow notifications for
                    // important information, with Allow and Close buttons.
                    new AlertDialog.Builder(this)
                            .setTitle("Izin Notifikasi")
                            .setMessage("Aplikasi ini membutuhkan izin notifikasi untuk memberikan informasi penting kepada Anda secara langsung. Izinkan aplikasi untuk mengirimkan notifikasi?")
                            .setPositiveButton("Izinkan", (dialog, which) -> {
                                // The Allow button opens this app's system details page, where the
                                // user switches notifications on by hand, rather than re-running
                                // the permission request.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            })
                            .setNegativeButton("Tutup", (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .show();

                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            PERMISSION_REQUEST_CODE);
                }
            }
        }
    }
    public static void consumeProduct(String productId, String purchaseToken) {
        _appActivity.presenter.consumeProduct(productId, purchaseToken);
    }
    public static void copyPurchaseHistory () {
        _appActivity.presenter.copyPurchaseHistory();
    }

    public static void crashlyticsLog(String message) {
        _appActivity.crashlyticsManager.log(message);
    }

    /**
     * Does nothing for a missing file and never throws on a failed delete; the outcome only
     * appears in the log.
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            final boolean deleted = file.delete();
            if (deleted) {
                Log.d(TAG, "deleteFile: File has been deleted!");
            } else {
                Log.d(TAG, "deleteFile: Failed to delete file!");
            }
        }
    }


    public static void executeInAppReview() {
        _appActivity.inAppServices.executeInAppReview();
    }

    public static void fetchPurchase() {
        _appActivity.presenter.fetchPurchase();
    }

    /**
     * Also used in onCreate as the crash-report user id.
     */
    public static String getAndroidID() {
        return Settings.Secure.getString(_appActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Maps SDK_INT to a release name; any level outside the listed 21 to 34 gives "Unknown". The
     * raw level is always appended, so SDK 33 yields "Android 13 (SDK 33)" and SDK 35 yields
     * "Unknown (SDK 35)".
     */
    public static String getAndroidVersion() {
        String versionName = "Unknown";
        int sdkVersion = Build.VERSION.SDK_INT;

        switch (sdkVersion) {
            case Build.VERSION_CODES.LOLLIPOP:
                versionName = "Android 5.0";
                break;
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                versionName = "Android 5.1";
                break;
            case Build.VERSION_CODES.M:
                versionName = "Android 6.0";
                break;
            case Build.VERSION_CODES.N:
                versionName = "Android 7.0";
                break;
            case Build.VERSION_CODES.N_MR1:
                versionName = "Android 7.1";
                break;
            case Build.VERSION_CODES.O:
                versionName = "Android 8.0";
                break;
            case Build.VERSION_CODES.O_MR1:
                versionName = "Android 8.1";
                break;
            case Build.VERSION_CODES.P:
                versionName = "Android 9";
                break;
            case Build.VERSION_CODES.Q:
                versionName = "Android 10";
                break;
            case Build.VERSION_CODES.R:
                versionName = "Android 11";
                break;
            case Build.VERSION_CODES.S:
                versionName = "Android 12";
                break;
            case Build.VERSION_CODES.S_V2:
                versionName = "Android 12L";
                break;
            case Build.VERSION_CODES.TIRAMISU:
                versionName = "Android 13";
                break;
            case Build.VERSION_CODES.UPSIDE_DOWN_CAKE:
                versionName = "Android 14";
                break;

            // For devices with SDK version not in the above list
            default:
                versionName = "Unknown";
                break;
        }
        return versionName + " (SDK " + sdkVersion + ")";
    }
    public static String getBasePrice(String productId) {
      return _appActivity.presenter.getBasePrice(productId);
    }
    /**
     * Returns a fixed literal; openSubscriptionPage uses it as the package query parameter.
     */
    public static String getCurrentPackageName() {
        return "com.solitekids.superapp";
    }

    public static String getCurrentProductID() {
        return _appActivity.presenter.getCurrentProductID();
    }

    public static String getCurrentPurchaseToken() {
        return _appActivity.presenter.getCurrentPurchaseToken();
    }

    public static String getDiscountData () {
        return _appActivity.presenter.getDiscountData();
    }

    /**
     * Multiplies block size by available blocks to get bytes, then divides by 1048576 (2^20) for
     * whole MiB, truncating. Example: 4096-byte blocks with 500000 available give 2048000000
     * bytes, i.e. 1953 MiB.
     */
    static long getFreeSpace() {
        StatFs external = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (external.getBlockSizeLong() * external.getAvailableBlocksLong()) / 1048576;
    }

    public static String getInAppProductDetailsList() {
       return _appActivity.presenter.getInAppProductDetailsList();
    }

    public static String getManufacturerModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getPromoData (){
        return _appActivity.presenter.getPromoData();
    }
    public static boolean getRateAndReviewOffer() {
        return _appActivity.presenter.getRateAndReviewOffer();
    }

    public static String getSubscriptionPrice(String productId) {
        return _appActivity.presenter.getSubscriptionPrice(productId);
    }

    /**
     * Both version values are fixed literals; sendMail puts the name into the mail subject.
     */
    public static int getVersionCode() {
        return 19;
    }

    public static String getVersionName() {
        return "1.1.0";
    }

    public static int getVipUsageDurationInMinutes() {
        return _appActivity.presenter.getVipUsageDurationInMinutes();
    }

    public static int getVipUsageNotificationInMinutes() {
        return _appActivity.presenter.getVipUsageNotificationInMinutes();
    }

    /**
     * Banner changes are posted to the UI thread, as with the other ad calls below.
     */
    public static void hideBannerAd () {
        _appActivity.runOnUiThread(() -> {
            _appActivity.presenter.hideBannerAd();
        });
    }

    /**
     * True on API 23 and above.
     */
    static boolean isAndroidMHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAvailableProduct() {
        return _appActivity.presenter.isAvailableProduct();
    }
    /**
     * Returns false when the service is absent, there is no active network, or the network is not
     * both available and connected.
     */
    public static boolean isOnline() {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) _appActivity.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected()) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isSubscribed() {
        return _appActivity.presenter.isSubscribed();
    }

    /**
     * Window flags must be changed on the UI thread; true adds FLAG_KEEP_SCREEN_ON and false
     * clears it.
     */
    public static void keepDeviceAwake(boolean keepAwake) {
        _appActivity.runOnUiThread(() -> {
            if (keepAwake)
                _appActivity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                _appActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
    }

    public static void logEvent(String eventName) {
        _appActivity.presenter.logEvent(eventName);
    }

    /**
     * Built and shown on the UI thread; being cancelable, it also closes on back press or outside
     * touch.
     */
    public static void makeSimpleDialog(String message) {
        _appActivity.runOnUiThread(() -> {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_appActivity);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setTitle("Info");
            alertDialogBuilder.setPositiveButton("OK", (arg0, arg1) -> alertDialogBuilder.create().dismiss());
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.create().show();
        });
    }

    public static void nativeLog(String message) {
        Log.d(TAG, message);
    }

    /**
     * setPackage restricts the first intent to the Instagram app; when it is not installed, the
     * same URL is reopened without that restriction so a browser can take it.
     */
    public static void openInstagram(String instagramUsername) {
        Uri instagram = Uri.parse("http://instagram.com/_u/" + instagramUsername);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, instagram);
        likeIng.setPackage("com.instagram.android");
        try {
            _appActivity.startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            _appActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + instagramUsername)));
        }
    }

    /**
     * Same store-or-toast pattern as ShowRateReview, using a publisher search query.
     */
    public static void openPublisherPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio"));
        try {
            _appActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(_appActivity, "Please Check Your Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the store's subscription management URL from the presenter's product id and the fixed
     * package name, e.g. product "vip_monthly" gives "...subscriptions?sku=vip_monthly&package="
     * followed by that name.
     */
    public static void openSubscriptionPage() {
        String subscribedPackageName = _appActivity.presenter.getProductID();
        String packageName = getCurrentPackageName();

        String url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", subscribedPackageName, packageName);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        _appActivity.startActivity(browserIntent);
    }

    public static void purchaseInAppProduct(String productId) {
        _appActivity.presenter.purchaseInAppProduct(productId);
    }

    public static void purchaseSubscription(String productId) {
        _appActivity.presenter.purchaseSubscription(productId);
    }

    public static void queryInAppProduct(String productId) {
        _appActivity.presenter.queryInAppProduct(productId);
    }

    public static void recordException(String message) {
        Log.d(TAG, "recordException: " + message);
        _appActivity.crashlyticsManager.recordException(message);
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps. The subject is the
     * app name plus version, e.g. "<app name> - 1.1.0", and the body is the message parsed as
     * HTML. Any failure to start the activity is shown as a toast with the exception message.
     */
    public static void sendMail(String message){
        Log.d(TAG, "sendMail: " + message);
        final String appName = _appActivity.getString(R.string.app_name);
        final String version = getVersionName();
        final String[] recipients = new String[]{"support@example.com"};
        final String title = appName + " - " + version;

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));

        try {
            _appActivity.startActivity(emailIntent);
        }catch (Exception e){
            showToast(e.getMessage());
        }
    }

    /**
     * Switches banner, interstitial and rewarded ads together on the UI thread, so they cannot end
     * up partly enabled.
     */
    public static void setAdsEnabled(boolean enabled) {
        _appActivity.runOnUiThread(() -> {
            _appActivity.presenter.setBannerEnabled(enabled);
            _appActivity.presenter.setInterstitialEnabled(enabled);
            _appActivity.presenter.setRewardedVideoAdsEnabled(enabled);
        });
    }
    /**
     * Screen name and last UI action are kept by the crash manager for later reports.
     */
    public static void setLastScreenName(String activity) {
        _appActivity.crashlyticsManager.setLastScreenName(activity);
    }

    public static void setLastUIAction(String UI) {
        _appActivity.crashlyticsManager.setLastUIAction(UI);
    }

    /**
     * Shows the interstitial with no tag; the variants below pass a tag string, and the exit
     * variant always passes "exit".
     */
    public static void showAdInterstitial() {
        _appActivity.runOnUiThread(() -> {
            _appActivity.presenter.showAdInterstitial();
        });
    }

    /**
     * Same as showAdInterstitialWithParam, with an extra log line of the tag.
     */
    public static void showAdInterstitialDownload(String param) {
        Log.d(TAG,"Show Ad Interstitial Download: " + param);
        _appActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        _appActivity.presenter.showAdInterstitial(param);
                    }
                }
        );
    }

    public static void showAdInterstitialExit() {
        _appActivity.runOnUiThread(() -> {
            _appActivity.presenter.showAdInterstitial("exit");
        });
    }

    public static void showAdInterstitialWithParam(String param) {
        _appActivity.runOnUiThread(() -> {
            _appActivity.presenter.showAdInterstitial(param);
        });
    }

    /**
     * An unloaded banner is loaded instead of shown, so one call either loads or shows; once the
     * presenter reports it loaded, a later call shows it.
     */
    public static void showBannerAd() {
        _appActivity.runOnUiThread(() -> {
            if (!_appActivity.presenter.isBannerLoaded()) {
                _appActivity.presenter.loadBannerAd();
            } else {
                _appActivity.presenter.showBannerAd();
            }
        });
    }

    public static void showChartboostAds() {
    }

    public static void showImageAds() {
    }

    /**
     * The tag goes to the presenter; the reward or cancel outcome comes back through the ads
     * listener as callShowVideoAds or callCanceledVideoAds.
     */
    public static void showRewardVideoAds(String param) {
        _appActivity.runOnUiThread(() -> {
            _appActivity.presenter.showRewardedAds(param);
        });
    }

    /**
     * Same behaviour as ShowToast.
     */
    public static void showToast(String message) {
        _appActivity.runOnUiThread(() -> {
            Toast
                    .makeText(_appActivity, message, Toast.LENGTH_LONG)
                    .show();
        });
    }

    /**
     * The log line is written before the throw so it appears with the resulting crash report;
     * throwing on the UI thread ends the app.
     */
    public static void testCrash() {
        _appActivity.runOnUiThread(() -> {
            _appActivity.crashlyticsManager.log("Custom Log Test Crash Super App!");
            throw new RuntimeException("Test Crash Super App!"); // Force a crash
        });
    }

    public static void trackLayar (String value) {
    }

    /**
     * Forwards the screen name to the presenter's trackLayar.
     */
    public static void trackScreen(String screenName) {
        _appActivity.presenter.trackLayar(screenName);
    }

    /**
     * Opens any package's store page, with the same toast when no store app resolves the intent.
     */
    public static void GoesToPlayStore(String PackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PackageName));
        try {
            _appActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(_appActivity, "Please Check Your Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call* method formats a window.* call and posts it with runOnGameThread, since the
     * script engine runs on the game thread while ad and billing callbacks may arrive elsewhere.
     */
    public void callCanceledVideoAds(String adUnit) {
        String eval = String.format("window.onCancelledRewardedAds('%s');", adUnit);
        CocosHelper.runOnGameThread(() -> {
            CocosJavascriptJavaBridge.evalString(eval);
        });
    }
    /**
     * The message is spliced in without quotes, so it must already be a valid script expression,
     * such as a number or a quoted string.
     */
    public void callConsumeFailed(String message) {
        CocosHelper.runOnGameThread(() -> {
            CocosJavascriptJavaBridge.evalString("window.onConsumeFailed(" + message + ");");
        });
    }
    /**
     * Unlike callConsumeFailed, the message is wrapped in single quotes and passed as a string.
     */
    public void callConsumeSucceed(String message) {
        Log.d(TAG, "onConsumedSucceed: " + message);
        CocosHelper.runOnGameThread(() -> {
            CocosJavascriptJavaBridge.evalString("window.onConsumeSucceed('" + message + "');");
        });
    }
    /**
     * A user cancel reaches the script through the same onPurchaseFailed handler as failures, with
     * a fixed Indonesian message saying the payment was cancelled by the user.
     */
    public void callPurchaseCanceled() {
        String message = "Pembayaran dibatalkan oleh pengguna.";
        String eval = String.format("window.onPurchaseFailed('%s');", message);
        CocosHelper.runOnGameThread(() -> {
            CocosJavascriptJavaBridge.evalString(eval);
        });
    }
    public void callPurchaseFailed(String message) {
        String eval = String.format("window.onPurchaseFailed('%s');", message);
        CocosHelper.runOnGameThread(() -> {
            CocosJavascriptJavaBridge.evalString(eval);
        });
    }
    public void callPurchaseFetched(String message) {
        String eval = String.format("window.onPurchaseFetched('%s');", message);
        CocosHelper.runOnGameThread(() -> {
            CocosJavascriptJavaBridge.evalString(eval);
        });
    }

    /**
     * Message, product id and token are each passed as single-quoted string arguments, in that
     * order.
     */
    public void callPurchaseSucceed(String message, String productId, String purchaseToken) {
        String eval = String.format("window.onPurchaseSuccess('%s', '%s', '%s');", message, productId, purchaseToken);
        CocosHelper.runOnGameThread(() -> {
            CocosJavascriptJavaBridge.evalString(eval);
        });
    }
    /**
     * Forwards a query result for one product as two string arguments.
     */
    public void callQueryInAppSuccess(String productId, String result){
        String eval = String.format("window.onQueryInAppSuccess('%s', '%s');", productId, result);
        CocosHelper.runOnGameThread(() -> {
            CocosJavascriptJavaBridge.evalString(eval);
        });
    }

    /**
     * Fires when an interstitial closes, so the script can continue after the ad.
     */
    public void callShowInterstitialAds(String adUnit) {
        String eval = String.format("window.onInterstitialAdClosed('%s');", adUnit);
        CocosHelper.runOnGameThread(() -> {
            CocosJavascriptJavaBridge.evalString(eval);
        });
    }
    public void callShowVideoAds(String adUnit) {
        Log.d(TAG, "callShowVideoAds: "  + adUnit);
        String eval = String.format("window.onEarnRewardedAds('%s');", adUnit);
        CocosHelper.runOnGameThread(() -> {
            CocosJavascriptJavaBridge.evalString(eval);
        });
    }

    /**
     * Results go to the framework first, then to SDKWrapper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * SDKWrapper sees the back press before the default handling runs.
     */
    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters: _appActivity is assigned before the presenter and managers are built, and
     * getAndroidID reads _appActivity, so it must come after that assignment. Listeners are
     * attached before the bridge callback is registered and the permission prompt runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.shared().init(this);

        _appActivity = this;

        executorService = Executors.newFixedThreadPool(3);
        presenter = new ActivityPresenter(this);
        inAppServices = new InAppServices(this);
        crashlyticsManager = new CrashlyticsManager();

        String androidId = getAndroidID();
        crashlyticsManager.setUserID(androidId);

        // One Gson instance is shared by the fetched and success purchase callbacks.
        Gson gson = new Gson();

        // Rewarded success maps to onEarnRewardedAds; cancel and load failure both map to
        // onCancelledRewardedAds, so the script gets an answer either way. Interstitial load
        // failure only shows a toast, in Indonesian, saying the ad failed to show and to try
        // again.
        presenter.setAdsListener(new MyAdsListener() {
            @Override
            public void onAdsRewarded(String adId) {
                _appActivity.callShowVideoAds(adId);
            }

            @Override
            public void onCancelledAdsRewarded(String adId) {
                _appActivity.callCanceledVideoAds(adId);

            }

            @Override
            public void onFailedToLoadInterstitialAds(String adId) {
                Toast.makeText(_appActivity, "Gagal menampilkan iklan. Silakan dicoba kembali.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailedToLoadRewardedAds(String adId) {
                _appActivity.callCanceledVideoAds(adId);
                Toast.makeText(_appActivity, "Gagal menampilkan iklan. Silakan dicoba kembali.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onInterstitialAdsClosed(String adUnit) {
                _appActivity.callShowInterstitialAds(adUnit);
            }
        });

        presenter.setPurchaseListener(new PurchaseListener() {
            @Override
            public void onConsumedSucceed(String message) {
                AppActivity.this.callConsumeSucceed(message);
            }

            @Override
            public void onPurchaseCancel() {
                AppActivity.this.callPurchaseCanceled();
            }

            @Override
            public void onPurchaseFailed(String message) {
                AppActivity.this.callPurchaseFailed(message);
            }

            @Override
            public void onPurchaseFetched(Purchase purchase) {
                // Serializes the Purchase and turns every escaped quote \" into a plain quote,
                // e.g. the text {\"orderId\":\"A1\"} becomes {"orderId":"A1"}; the result is then
                // quoted into onPurchaseFetched.
                String message = gson.toJson(purchase).replace("\\\"", "\"");
                AppActivity.this.callPurchaseFetched(message);
            }

            @Override
            public void onPurchaseSuccess(Purchase purchase) {
                String message = gson.toJson(purchase).replace("\\\"", "\""); // Replace escaped quotes with plain quotes
                // Only the first product of the purchase is reported to the script.
                String productId = purchase.getProducts().get(0);
                String purchaseToken = purchase.getPurchaseToken();

                AppActivity.this.callPurchaseSucceed(message, productId, purchaseToken);
            }

            @Override
            public void onQueryFailure(String message) {

            }

            @Override
            public void onQueryInAppSuccess(String productId, String result) {
                AppActivity.this.callQueryInAppSuccess(productId, result);
            }

            @Override
            public void onQuerySuccess() {

            }

            @Override
            public void onSubscribeFetched(boolean isSubscribed) {

            }
        });
        // The bridge callback receives two strings, used here as the archive path and the
        // extraction directory.
        JsbBridge.setCallback(this::unzip);
        // Runs last in onCreate, after everything the static methods need is in place.
        askNotificationPermission();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

    }

    /**
     * shutdown stops new unzip tasks but lets queued ones finish. When this activity is not the
     * task root, SDKWrapper and presenter teardown are skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        executorService.shutdown();

        if (!isTaskRoot()) {
            return;
        }

        SDKWrapper.shared().onDestroy();

        presenter.onDestroy(this);
    }

    /**
     * Forwards to SDKWrapper and the framework, then shows a long toast.
     */
    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
        Toast.makeText(this, "Low Memory", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();

        presenter.onPause(this);
    }

    /**
     * Identifies the notification permission request made in askNotificationPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is interrupted, so the length check guards the
        // index below.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {

            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    /**
     * SDKWrapper restores its state before the framework restores the activity's.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * After SDKWrapper and the presenter resume, the script is told through window.onResume on the
     * game thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();

        presenter.onResume(this);
        CocosHelper.runOnGameThread(() -> {
            CocosJavascriptJavaBridge.evalString("window.onResume();");
        });
    }

    /**
     * SDKWrapper writes its state before the framework saves the activity's.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * SDKWrapper starts before super.onStart, while the presenter starts after it.
     */
    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();

        presenter.onStart(this);
    }

    /**
     * The framework stops first, then SDKWrapper and the presenter.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();

        presenter.onStop(this);
    }

    /**
     * Unzips a file and extracts its contents to the specified directory.
     * Logs success or failure accordingly and deletes the input file afterwards.
     */
    public void unzip(String zipFilePath, String extractToPath) {
        // Work runs on the pool, not the calling thread. The name reported to the script is the
        // archive path with the target directory and ".zip" removed, e.g. "/d/levels/pack1.zip"
        // with "/d/levels/" gives "pack1"; replace removes every ".zip" in the path. Success calls
        // onExtractComplete and any exception calls onExtractFailed, both on the game thread. The
        // finally block runs after try-with-resources has closed the archive, so the input file is
        // deleted on either outcome.
        executorService.execute(() -> {
            String zipName = zipFilePath.replace(extractToPath, "").replace(".zip", "");

            try (ZipFile zipFile = new ZipFile(zipFilePath)) {
                zipFile.extractAll(extractToPath);
                Log.d(TAG, "unzip: Success extracting " + zipName);
                String evalString = String.format("window.onExtractComplete('%s');", zipName);
                CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString(evalString));
            } catch (Exception e) {
                Log.e(TAG, "unzip: failed ", e);
                String evalString = String.format("window.onExtractFailed('%s');", zipName);
                CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString(evalString));
            } finally {
                // Delete the input file after processing
                deleteFile(new File(zipFilePath));
            }
        });
    }
}
