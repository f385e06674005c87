// Stand-in for Firebase Crashlytics (its servers are not here): a crash report's contents are kept and logged.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps custom keys, log lines, user ID and non-fatals in memory without limits, unlike
 * Crashlytics, which caps custom keys at 64.
 */
public class FirebaseCrashlytics {
    public static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new HashMap<>();
    private final List<String> logLines = new ArrayList<>();
    private final List<Throwable> nonFatals = new ArrayList<>();
    private String userId;
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.d(TAG, "collection enabled: " + enabled);
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.d(TAG, "key " + key + " = " + value);
    }

    public void setUserId(String id) {
        userId = id;
        Log.d(TAG, "user id: " + id);
    }

    public void recordException(Throwable throwable) {
        nonFatals.add(throwable);
        Log.d(TAG, "non-fatal: " + throwable);
    }

    public void log(String message) {
        logLines.add(message);
        Log.d(TAG, "log: " + message);
    }
}
