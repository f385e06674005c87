// Stand-in for Play in-app updates (the Play Store app is not here): no update is available.
package com.google.android.play.core.install.model;

public interface UpdateAvailability {
    int UNKNOWN = 0;
    int UPDATE_NOT_AVAILABLE = 1;
    int UPDATE_AVAILABLE = 2;
}
