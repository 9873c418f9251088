/*
 * Feeds RemoteMessages straight to the app's FirebaseMessagingService.onMessageReceived and
 * inspects the shadow notification manager and vibrator. notice builds a notification message from
 * a Bundle of title, body and icon keys. service registers the default notification sound with
 * ShadowMediaPlayer before starting the service.
 */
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
        FirebaseMessagingService service = service();
        service.onMessageReceived(notice("Exam", "Starts at nine", "ic_notification"));
        service.onMessageReceived(notice("Results", "Are out", "ic_notification"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one notification remains after two notices, so the second replaced the first.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your_channel_id", shown.getChannelId());
        assertEquals("Results", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Are out", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notification, shown.getSmallIcon().getResId());
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The pattern waits 100 ms, vibrates 300, pauses 300, then vibrates 300.
        assertArrayEquals(new long[]{100, 300, 300, 300}, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void dataOnlyMessagesPostNothingAndAMissingOrUnknownIconFallsBackToTheAppIcon() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        FirebaseMessagingService service = service();
        // A message with no notification fields must post nothing.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertEquals(0, shadowOf(manager).size());
        // A missing icon name and one with no matching drawable both end up as ic_notification;
        // get(0) works because each notice replaces the previous one.
        for (String icon : new String[]{null, "no_such_icon"}) {
            service.onMessageReceived(notice("Exam", "Starts at nine", icon));
            assertEquals(R.drawable.ic_notification, shadowOf(manager).getAllNotifications().get(0).getSmallIcon().getResId());
        }
    }

    private static FirebaseMessagingService service() {
        // The phone's notification sound, which the service plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo());
        // setupService creates the service and runs its onCreate.
        return Robolectric.setupService(FirebaseMessagingService.class);
    }

    private static RemoteMessage notice(String title, String body, String icon) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", title);
        data.putString("gcm.n.body", body);
        // The icon key is set even when null, which covers the missing-icon case.
        data.putString("gcm.n.icon", icon);
        return new RemoteMessage(data);
    }
}
