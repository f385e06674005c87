package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start. Robolectric is the host here: it launches AppActivity as Android would and prints the
 * app's log. Not a test; run it by name: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).create().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The system's permission dialog, as the host shows it
        System.out.println("Permission requested: "
                + String.join(", ", shadowOf(app.get()).getLastRequestedPermission().requestedPermissions));
        app.pause().stop().destroy();
    }
}
