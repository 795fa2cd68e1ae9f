/*
 * Wraps a Context to post app notifications. Construction creates the app's one notification
 * channel on Android O and later, and getManager caches the NotificationManager.
 * getChannelNotification returns a Builder preset with title, body, default sound, launcher icon
 * and auto-cancel, which the caller finishes and posts.
 */
package com.torneza.giftcard.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.torneza.giftcard.R;

public class NotificationHelper extends ContextWrapper {

    /**
     * The channel ID must match the one passed to the O-and-later Builder below, or those
     * notifications would not be shown.
     */
    private static final String CHANNEL_ID = "com.torneza.giftcard";
    private static final String CHANNEL_NAME = "Gift Card";

    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        createChannels();
    }

    private void createChannels() {
        // Notification channels exist only from API 26; older versions take sound and lights from
        // each notification instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.GREEN);
            // VISIBILITY_PRIVATE shows the notification on a secure lock screen but hides its
            // contents.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            getManager().createNotificationChannel(notificationChannel);
        }
    }

    public NotificationManager getManager() {
        // Lazy lookup lets createChannels, which runs in the constructor after super has set the
        // base context, and later callers share one manager instance.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public Notification.Builder getChannelNotification(String messageTitle, String messageBody) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentText(messageBody)
                    .setContentTitle(messageTitle)
                    .setSound(defaultSoundUri)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setAutoCancel(true);

        } else {
            // setColor exists only from API 21, so older versions get the same builder without the
            // accent colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new Notification.Builder(getApplicationContext())
                        .setContentText(messageBody)
                        .setSound(defaultSoundUri)
                        .setContentTitle(messageTitle)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setAutoCancel(true);

            } else {
                builder = new Notification.Builder(getApplicationContext())
                        .setContentText(messageBody)
                        .setSound(defaultSoundUri)
                        .setContentTitle(messageTitle)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true);
            }
        }

        return builder;

    }
}
