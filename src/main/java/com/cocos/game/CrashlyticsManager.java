/*
 * Sends diagnostic context to Firebase Crashlytics for crash reports: a user ID, the last screen
 * and last UI action as custom keys, a cumulative list of UI actions, log lines and non-fatal
 * exceptions built from plain messages. Each method passes its argument straight to the shared
 * Crashlytics instance, and collection is switched on when the object is built.
 */
package com.cocos.game;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class CrashlyticsManager {
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    private final ArrayList<String> uiActions = new ArrayList<>();

    CrashlyticsManager(){
        crashlytics.setCrashlyticsCollectionEnabled(true);
    }

    public void addUIAction(String name){
        uiActions.add(name);
        // Every action recorded so far is joined in order, so after "play" then "shop" the key
        // holds "play, shop", and each call rewrites the whole key.
        String keys = String.join(", ", uiActions);

        crashlytics.setCustomKey("ui_actions", keys);
    }

    public void setUserID(String userID){
        crashlytics.setUserId(userID);
    }

    public void setLastScreenName(String name){
        crashlytics.setCustomKey("last_screen_name", name);
    }

    public void setLastUIAction(String name){
        crashlytics.setCustomKey("last_ui_action", name);
    }

    public void recordException(String message){
        crashlytics.recordException(new Exception(message));
    }

    public void log(String message){
        crashlytics.log(message);
    }
}
