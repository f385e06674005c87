/*
 * Shows a system notification for each push message from Firebase Cloud Messaging that carries a
 * notification payload, and logs each new registration token. On receipt, the payload's title and
 * body go into a notification that opens AppActivity when tapped and disappears once tapped. On
 * Android 8.0 and later, the notification channel is created just before posting.
 */
package com.cocos.game;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String NOTIFICATION_CHANNEL_NAME = "Firebase Notification";
    private static final String NOTIFICATION_CHANNEL_ID = "Firebase Channel";
    private static final int NOTIFICATION_ID = 1;

    private void sendNotification(String title, String message) {
        Intent intent = new Intent(getApplicationContext(), AppActivity.class);

        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later, and the fixed
        // request code means every notification reuses the same intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                NOTIFICATION_ID,
                intent,
                PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, and creating one that already exists with
        // the same ID does nothing, so it is safe to do on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            manager.createNotificationChannel(channel);
        }
        // Because the ID is always 1, a new message replaces the notification still showing rather
        // than adding a second one.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Data-only messages have no notification part, so they are ignored here.
        if (remoteMessage.getNotification() != null) {
            sendNotification(
                    remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody()
            );
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        // The token is only logged and is not sent anywhere from this class.
        Log.d("cocos", "onNewToken: " + token);
    }
}
