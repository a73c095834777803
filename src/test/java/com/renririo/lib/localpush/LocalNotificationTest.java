/*
 * Checks local notifications end to end. Scheduling sets a wakeup alarm whose PendingIntent
 * request code is the notification id. Firing that alarm posts a notification under the same id,
 * and tapping it reopens the Unity activity. Unscheduling cancels the alarm and any notification
 * already shown. The launch helper opens RenririoUnityActivity first, and the notification id it
 * reads from the launch intent is what getNotificationId reports.
 */
package com.renririo.lib.localpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renririo.android.core.RenririoUnityActivity;
import com.renririo.infinityslots.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    /** The game starts from a tapped local notification; Unity's activity is then current. */
    private void launch() {
        // The notifId extra is what the class reads from the launch intent as the current
        // notification id.
        Intent intent = new Intent(context, RenririoUnityActivity.class).putExtra("notifId", 7);
        Robolectric.buildActivity(RenririoUnityActivity.class, intent).setup();
    }

    private void fire(int notifId) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are matched by their PendingIntent request code, which equals the
            // notification id given when scheduling.
            if (shadowOf(alarm.operation).getRequestCode() == notifId) alarms.fireAlarm(alarm);
        }
        // Runs the main looper so the broadcast delivered by the alarm posts its notification
        // before the asserts.
        shadowOf(context.getMainLooper()).idle();
    }

    @Test
    public void alarmPostsNotificationThatReopensTheGame() {
        launch();
        assertEquals(7, LocalNotification.getNotificationId());

        long before = System.currentTimeMillis();
        LocalNotification.scheduleNotification(3600, "Bonus ready", 5);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Delays are given in seconds, so 3600 places the trigger at least 3,600,000 ms after the
        // call.
        assertTrue(alarm.getTriggerAtMs() >= before + 3600_000L);
        fire(5);

        Notification posted = shadowOf(manager).getNotification(5);
        assertEquals(context.getString(R.string.app_name), shadowOf(posted).getContentTitle().toString());
        assertEquals("Bonus ready", shadowOf(posted).getContentText().toString());
        assertNotNull(manager.getNotificationChannel(posted.getChannelId())); // else Android 8+ drops it
        assertEquals(R.drawable.notif_icon, posted.getSmallIcon().getResId());
        assertNotNull(posted.getLargeIcon());
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(RenririoUnityActivity.class.getName(), tap.getComponent().getClassName());

        // Reading the tap intent updates the current notification id from 7 to 5.
        LocalNotification.readLaunchNotification(tap);
        assertEquals(5, LocalNotification.getNotificationId());
    }

    @Test
    public void unscheduleCancelsAlarmAndShownNotification() {
        launch();
        LocalNotification.scheduleNotification(60, "a", 0);
        LocalNotification.scheduleNotification(60, "b", 2);
        fire(2);
        assertNotNull(shadowOf(manager).getNotification(2));
        // Rescheduling id 2 after it has fired sets a new alarm while the earlier notification is
        // still shown.
        LocalNotification.scheduleNotification(60, "b", 2);
        LocalNotification.unscheduleNotification(2);
        assertNull(shadowOf(manager).getNotification(2));
        // Only the alarm for id 0 is left, so unscheduling one id touches nothing else.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());

        LocalNotification.scheduleNotification(60, "c", 3);
        manager.notify(9, new Notification());
        LocalNotification.unscheduleAll();
        // unscheduleAll also removes notification 9, which was posted directly and never scheduled
        // through this class.
        assertEquals(0, manager.getActiveNotifications().length);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
