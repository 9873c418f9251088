package com.bravalix.eskulu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;

import com.bravalix.eskulu.FirebaseMessaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MessagingServiceTest extends RobolectricBase {

    @Test
    public void eachNoticeReplacesTheLastNotificationThatOpensTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        // The phone's notification sound, which the service plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo());
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        service.onMessageReceived(notice("Exam", "Starts at nine"));
        service.onMessageReceived(notice("Results", "Are out"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your_channel_id", shown.getChannelId());
        assertEquals("Results", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Are out", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notification, shown.getSmallIcon().getResId());
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertArrayEquals(new long[]{100, 300, 300, 300}, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    private static RemoteMessage notice(String title, String body) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", title);
        data.putString("gcm.n.body", body);
        data.putString("gcm.n.icon", "ic_notification");
        return new RemoteMessage(data);
    }
}
