/*
 * Builds the ongoing notification for the tracking service. On Android O and later it first
 * creates a low-importance channel, and a tap on the notification opens MainActivity with its
 * parent back stack.
 */
package com.evrivex.android.geobridge.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evrivex.android.MainActivity;
import com.evrivex.android.R;

public class NotificationBuilder {
    /**
     * Creates required notification channel for devices running Android O (26) and higher.
     * @param sound whether the channel gets high importance instead of low importance
     * @return String with the new channel id
     */
    private static String createNotificationChannel(Context context, boolean sound) {
        // The channel id and name are fixed, so every call targets one channel.
        String channelId = "evrivex_service";
        String channelName = "Blue Boat Log Service Channel";

        int importance = NotificationManager.IMPORTANCE_LOW;
        if (sound) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }

        NotificationChannel chan = new NotificationChannel(channelId, channelName, importance);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        return channelId;
    }

    public static Notification buildNotification(Context context) {

        // Stays empty below Android O, where NotificationCompat does not use channels.
        String channelId = "";

        Intent notificationIntent = new Intent(context, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds MainActivity's declared parents ahead of it, so back navigation after a tap follows
        // the app hierarchy.
        stackBuilder.addNextIntentWithParentStack(notificationIntent);

        PendingIntent pendingIntent;

        // FLAG_IMMUTABLE exists only from API 23, so older devices fall back to
        // FLAG_UPDATE_CURRENT; request code 0 means every call addresses the same pending intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            pendingIntent =
                    stackBuilder.getPendingIntent(
                          0,
                        PendingIntent.FLAG_IMMUTABLE
                    );
        } else {
            pendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Always passes false, so the channel gets low importance.
            channelId = createNotificationChannel(context, false);
        }

        // Ongoing, so the user cannot swipe it away, and it alerts only once when re-posted.
        return new NotificationCompat
                .Builder(context, channelId)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_title))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_notification)
                .build();
    }
}
