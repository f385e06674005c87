// Stand-in for Play in-app updates (the Play Store app is not here): no update is available.
package com.google.android.play.core.install.model;

public interface AppUpdateType {
    int FLEXIBLE = 0;
    int IMMEDIATE = 1;
}
