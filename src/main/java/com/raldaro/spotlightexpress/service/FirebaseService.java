/*
 * Receives Firebase Cloud Messaging traffic and links the device to an Azure Notification Hub.
 * onMessageReceived takes the text from the notification body or else from the "message" data
 * entry, drops empty text, and hands it to showNotification. showNotification either opens
 * NotificationDetailActivity at once or posts a system notification that resumes the app.
 * onNewToken registers a refreshed token under the signed-in user's name through the static
 * registerWithHub, which RegistrationIntentService also calls.
 */
package com.raldaro.spotlightexpress.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.activity.NotificationDetailActivity;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.UserInfo;
import com.raldaro.spotlightexpress.util.ActivityUtil;

public class FirebaseService extends FirebaseMessagingService {

    /**
     * Counter shared by every instance in the process, increased before each posted notification,
     * so the first one uses 1. It serves as both the PendingIntent request code and the
     * notification id, which keeps earlier notifications and their intents apart.
     */
    private static int notificationId = 0;

    /**
     * Failures are logged, and shown as a toast through MainActivity.instance when there is one
     * (a process that FCM started in the background may have none).
     */
    public static void registerWithHub(String token, String userName, Context context) {
        // A new hub client is built on each call from the name and listen connection string in
        // GlobalDefines.
        final NotificationHub hub = new NotificationHub(GlobalDefines.HubName, GlobalDefines.HubListenConnectionString, context);

        try {
            // The registration ID is logged only when register returns, and any exception it
            // throws goes to the catch below.
            Log.d("FirebaseService", "Successfully registered with Azure Notification Hub. Registration ID: " + hub.register(token, userName).getRegistrationId());
        } catch (Exception e) {
            Log.e("FirebaseService", "Failed to register with Azure Notification Hub", e);
            if (MainActivity.instance != null)
                MainActivity.instance.showToast("Failed to register with Azure Notification Hub. " + e);
        }
    }

    private void showNotification(final String message) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // When the user has turned notifications off for the app, nothing is shown, and that
        // includes the in-app detail screen below.
        if (!notificationManager.areNotificationsEnabled())
            return;

        // Opens the detail screen directly only while the app is in front and that screen isn't
        // already showing. Otherwise the message becomes a system notification.
        if (ActivityUtil.isAppInForeground(this, "com.raldaro.spotlightexpress") && !NotificationDetailActivity.isVisible()) {
            Intent intent = new Intent(this, NotificationDetailActivity.class);
            // This path puts the text under "PushMessage", while the notification path below uses
            // "Message".
            intent.putExtra("GooglePush", true);
            intent.putExtra("PushMessage", message);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
            // context rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            notificationId++;
            Intent intent = ActivityUtil.getResumeIntent(this, false);
            intent.putExtra("GooglePush", true);
            intent.putExtra("Message", message);
            // The request code is unique per notification, and FLAG_CANCEL_CURRENT replaces any
            // older PendingIntent with the same code, so each tap delivers its own message extra.
            final PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
            notificationStyle.setBigContentTitle("Spotlight Mobile");
            notificationStyle.bigText(message);

            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            final String DefaultNotificationChannelID = "spotlight_mobile_channel";
            // On API 26 and later the system shows the notification only if a channel with this ID
            // has been created.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, DefaultNotificationChannelID);
            builder.setSmallIcon(R.drawable.ic_notification_icon)
                    .setColor(Color.rgb(155, 218, 98))
                    .setContentTitle("Spotlight Mobile")
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setStyle(notificationStyle)
                    .setCategory("Spotlight Mobile")
                    .setOnlyAlertOnce(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setSound(defaultSound)
                    .setContentIntent(contentIntent);

            notificationManager = NotificationManagerCompat.from(this);
            // Tag and id together identify the notification. Because the id grows on each call,
            // every message is added as a new entry instead of replacing the last one.
            notificationManager.notify("spotlight Cloud", notificationId, builder.build());
        }
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Log.d("FirebaseService", "From: " + remoteMessage.getFrom());

        String message = null;
        // A notification payload takes priority, and its body is used even when the data map also
        // carries a message.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null)
            message = notification.getBody();
        else
            message = remoteMessage.getData().get("message");

        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(message))
            return;

        showNotification(message);
    }

    @Override
    public void onNewToken(String token) {
        Log.d("FirebaseService", "Refreshed token: " + token);

        UserInfo userInfo = AccountModel.getInstance().getCurrentUser();
        // The token is not kept here, so when no user name is available it is logged and dropped.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserName()))
            Log.d("FirebaseService", "User is not signed in, no need to register for push notifications.");
        else
            registerWithHub(token, userInfo.getUserName(), this);
    }

}
