/*
 * Calls the messaging service's callbacks directly with RemoteMessages built from bundles and
 * checks the notifications it posts. A push that carries notification fields produces one
 * notification that opens AppActivity, a data-only push produces none, and a new token is logged.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own service and
     * notification shadow.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

    private static RemoteMessage push(boolean withNotification) {
        Bundle data = new Bundle();
        data.putString("bonus", "daily");
        if (withNotification) {
            // These gcm.n keys give the message a notification payload with a title and body;
            // without them it carries only the "bonus" data.
            data.putString("gcm.n.e", "1");
            data.putString("gcm.n.title", "Daily bonus");
            data.putString("gcm.n.body", "Come back for your coins");
        }
        return new RemoteMessage(data);
    }

    @Test
    public void pushShowsANotificationThatOpensTheApp() {
        service.onMessageReceived(push(true));

        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Daily bonus", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back for your coins", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        // Tapping the notification starts AppActivity.
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A new token is only logged, as "onNewToken:" followed by the token.
        service.onNewToken("token-1");
        assertTrue(ShadowLog.getLogsForTag("cocos").stream().anyMatch(l -> l.msg.equals("onNewToken: token-1")));
    }

    @Test
    public void dataOnlyPushShowsNothing() {
        service.onMessageReceived(push(false));
        // A data-only message posts no notification at all.
        assertEquals(0, notifications.size());
    }
}
