// Stand-in for Firebase Remote Config (its servers are not here). The console publishes no values until a
// test's own call publishes some; fetchAndActivate makes what is published the active config. A key reads
// its active value, else its default, else false / "" / 0.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static Map<String, Object> published = new HashMap<>();

    /** For tests only: the values the console publishes. */
    public static void publish(Map<String, ?> values) {
        published = new HashMap<>(values);
    }

    private Map<String, Object> defaults = new HashMap<>();
    private Map<String, Object> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults = new HashMap<>(defaults);
        return Tasks.forResult(null);
    }

    /** The task's result says whether the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(published);
        active = new HashMap<>(published);
        return Tasks.forResult(changed);
    }

    private String value(String key) {
        Object value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(value(key));
    }

    public String getString(String key) {
        String value = value(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        String value = value(key);
        return value == null ? 0 : Long.parseLong(value);
    }
}
