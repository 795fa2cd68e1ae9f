/*
 * Receives Firebase Cloud Messaging messages and turns each one carrying a notification part into
 * a system notification. onMessageReceived picks a type from the data payload, "request" when key
 * req equals Y in any case and "push" otherwise. sendNotification then builds the matching
 * HomeActivity intent and posts it through NotificationHelper. checkCurrentActivity separately
 * reports whether HomeActivity is the top activity of the most recent task.
 */
package com.torneza.giftcard.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.views.activity.HomeActivity;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Turns each incoming FCM message with a notification part into a notification that opens
 * HomeActivity; data key "req" marks request notifications.
 */
public class GiftCardFirebaseMessageService extends FirebaseMessagingService {
    private static final int NOTIFICATION_MAX_CHARACTERS = 30;
    private static String LOG_TAG = "GiftCardFirebaseMessageService";


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        AlfarisPocketDto.debug(LOG_TAG, "From: " + remoteMessage.getFrom());
        // A data-only message has no title or body to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }

        AlfarisPocketDto.debug(LOG_TAG, "BODY: " + remoteMessage.getNotification().getBody());
        AlfarisPocketDto.debug(LOG_TAG, "TITLE: " + remoteMessage.getNotification().getTitle());

        Map<String, String> params = remoteMessage.getData();
        // Routing: empty data or a missing req key gives "push"; for example data {req: "y"}
        // matches equalsIgnoreCase and gives "request", while {req: "N"} gives "push".
        if (params.size() > 0) {

            AlfarisPocketDto.debug(LOG_TAG, "Message data payload: " + params);
            // Checking for null first keeps the equalsIgnoreCase call below from throwing when
            // other data keys are present but req is absent.
            if (params.get("req") != null) {

                if (params.get("req").equalsIgnoreCase("Y")) {
                    String title = remoteMessage.getNotification().getTitle();
                    String body = remoteMessage.getNotification().getBody();

                    // Arguments go body first, then title, matching sendNotification's parameter
                    // order.
                    sendNotification(body, title, "request");
                }else {
                    String title = remoteMessage.getNotification().getTitle();
                    String body = remoteMessage.getNotification().getBody();

                    sendNotification(body, title, "push");
                }
            } else {
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();

                sendNotification(body, title, "push");
            }


        } else {

            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();

            sendNotification(body, title, "push");
            AlfarisPocketDto.debug(LOG_TAG, "Notification Title: " + title + "Body:" + body);
        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String messageTitle, String type) {

        Intent intent;
        PendingIntent pendingIntent = null;
        // A random ID per notification keeps each one posted separately; a repeated ID would
        // replace the earlier notification. It is also the request code, so each notification
        // keeps its own PendingIntent and extras.
        Random random = new Random();
        int notificationId = random.nextInt();
        // Any type other than exactly "push" takes the request path.
        if (type.equals("push")) {
            intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the PendingIntent be sent only once, so tapping opens
            // HomeActivity a single time per notification.
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        } else {
            intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The req extra is what distinguishes a request notification's intent from a push one.
            intent.putExtra("req", "Y");
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        }

        // A new helper per message also re-runs channel creation, which Android treats as a no-op
        // when the channel already exists with the same settings.
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        Notification.Builder builder = notificationHelper.getChannelNotification(messageTitle, messageBody);
        builder.setContentIntent(pendingIntent);
        notificationHelper.getManager().notify(notificationId, builder.build());
    }

    /**
     * onNewToken only logs the new token under the "Pay-->" tag; this method neither stores nor
     * sends it.
     */
    @Override
    public void onNewToken(String token) {
        AlfarisPocketDto.debug("Pay-->", "Refreshed token: " + token);

    }

    /**
     * Reports whether the top activity of the most recent task is HomeActivity by comparing its
     * class name; getRunningTasks(1) returns at most one task, so index 0 is that task.
     */
    public static boolean checkCurrentActivity(Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List< ActivityManager.RunningTaskInfo > taskInfo = manager.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;

        Log.d("Pay-->", "CURRENT Activity ::" + taskInfo.get(0).topActivity.getClassName() + "   Package Name :  " + componentInfo.getPackageName());
        // Comparison is on the fully qualified name string, so renaming or moving HomeActivity
        // makes this return false.
        if (taskInfo.get(0).topActivity.getClassName().equals("com.torneza.giftcard.views.activity.HomeActivity")) {
            return true;
        }
        return false;
    }

}
