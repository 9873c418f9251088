/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification part into a local
 * notification. For each such message it plays the default notification sound and vibrates once.
 * It then picks a drawable icon by the name the message carries and posts a notification whose tap
 * opens MainActivity. On Android 8.0 and later a high-importance channel is created before
 * posting. Every notification uses id 100, so a new one replaces any that is still shown.
 */
package com.bravalix.eskulu.FirebaseMessaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.bravalix.eskulu.MainActivity;
import com.bravalix.eskulu.R;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    NotificationManager mNotificationManager;

    public FirebaseMessagingService() {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A data-only message has no notification part, so nothing is played or shown.
        if (remoteMessage.getNotification() == null)
            return;

        // The sound is played right away through a Ringtone, apart from whatever the posted
        // notification itself does.
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
        ringtone.play();
        // setLooping exists only from API 28, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            ringtone.setLooping(false);

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern alternates off and on times in milliseconds, starting with a delay: wait
        // 100, vibrate 300, pause 300, vibrate 300; repeat index -1 plays it once.
        long[] pattern = {100, 300, 300, 300};
        v.vibrate(pattern, -1);
        String resourceName = remoteMessage.getNotification().getIcon();
        // The icon name from the message is looked up among drawables; a missing or unknown name
        // gives id 0, and then the app's own notification icon is used.
        int id = resourceName == null ? 0 : this.getResources().getIdentifier(resourceName, "drawable", this.getPackageName());
        if (id == 0)
            id = R.drawable.ic_notification;

        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 26 and later, the channel id given here is replaced by the one set through
            // setChannelId further down.
            mBuilder = new NotificationCompat.Builder(this, "CHANNEL_ID");
            mBuilder.setSmallIcon(id);
        } else {
            mBuilder = new NotificationCompat.Builder(this, "CHANNEL_ID");
            mBuilder.setSmallIcon(id);
        }
        Intent resultIntent = new Intent(this, MainActivity.class);
        // A fixed request code with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent to MainActivity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentTitle(remoteMessage.getNotification().getTitle());
        mBuilder.setContentText(remoteMessage.getNotification().getBody());
        mBuilder.setContentIntent(resultPendingIntent);
        // The big text style lets a long body expand instead of being cut to a single line.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getNotification().getBody()));
        mBuilder.setAutoCancel(true);
        // Priority decides heads-up display only below API 26; from then on the channel importance
        // does.
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+
            String CHANNEL_ID = "Your_channel_id";
            // Creating a channel whose id already exists does not reset the user's settings for
            // it, so this can run on every message.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId(CHANNEL_ID);
        }
        // The fixed id makes each new message replace the previous notification rather than stack
        // beside it.
        mNotificationManager.notify(100, mBuilder.build());
    }
}
