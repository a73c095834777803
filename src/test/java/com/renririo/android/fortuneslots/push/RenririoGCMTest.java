/*
 * Checks the GCM push bridge: registration goes through GCMRegistrar to RenririoGCMIntentService,
 * and incoming pushes are routed either to the Unity object named by setReceiverName or to a
 * system notification, depending on the static APP_ACTIVE flag. Registration and unregistration
 * leave a started-service intent on the application, which runStartedService hands back to the
 * service. push() builds a receive intent directly and returns the notification, if any, that it
 * produced. setUp creates RenririoUnityActivity and clears Unity's static message list, so each
 * test counts only its own messages.
 */
package com.renririo.android.fortuneslots.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.renririo.android.core.RenririoUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RenririoGCMTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildActivity(RenririoUnityActivity.class).setup();
        UnityPlayer.sentMessages.clear();
        // The Unity messages below name PushGO as their target object because of this call.
        RenririoGCM.setReceiverName("PushGO");
    }

    /** Android starts the service with what GCM sent to the app. */
    private void runStartedService() {
        // getNextStartedService takes the oldest intent started on the application, and the check
        // confirms the registrar addressed this service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RenririoGCMIntentService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(RenririoGCMIntentService.class, started).create().startCommand(0, 1);
    }

    private Notification push(String... keyValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments are key/value pairs, so an odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        // Clearing earlier notifications first means the first posted one belongs to this push;
        // null means this push posted nothing.
        nm.cancelAll();
        Robolectric.buildService(RenririoGCMIntentService.class, intent).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    @Test
    public void registerReportsIdToUnityAndUnregisterClearsIt() {
        RenririoGCM.register("111,222");
        // The comma-separated argument is split into one sender id per entry.
        assertEquals(Arrays.asList("111", "222"), GCMRegistrar.senderIds);
        runStartedService();
        String id = RenririoGCM.getRegistrationId();
        assertTrue(RenririoGCM.isRegistered());
        // Once the registration intent has been processed, the new id goes to Unity once as
        // AndroidOnRegistered.
        assertArrayEquals(new String[] {"PushGO", "AndroidOnRegistered", id}, UnityPlayer.sentMessages.get(0));

        // Registering again with APP_ACTIVE false keeps the same id and adds no second Unity
        // message, so the size stays 1.
        RenririoGCM.APP_ACTIVE = false;
        RenririoGCM.register("111");
        runStartedService();
        assertEquals(id, RenririoGCM.getRegistrationId());
        assertEquals(1, UnityPlayer.sentMessages.size());

        RenririoGCM.unregister();
        runStartedService();
        assertFalse(RenririoGCM.isRegistered());
        // After unregistering, the id reads as the empty string, not null.
        assertEquals("", RenririoGCM.getRegistrationId());
    }

    @Test
    public void messageGoesToUnityWhileActiveElseToNotification() {
        String crm = "{\"message\":\"Spin now\"}";
        RenririoGCM.APP_ACTIVE = true;
        // While the app is active, nothing is posted and the raw message JSON goes to Unity as
        // AndroidOnMessage.
        assertNull(push("message", crm));
        assertArrayEquals(new String[] {"PushGO", "AndroidOnMessage", crm}, UnityPlayer.sentMessages.get(0));

        RenririoGCM.APP_ACTIVE = false;
        // While the app is inactive, the title comes from the "title" extra and the text from the
        // "message" field inside the JSON.
        Notification n = push("message", crm, "title", "Bonus");
        assertEquals("Bonus", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(nm.getNotificationChannel(n.getChannelId())); // else Android 8+ drops it
        assertEquals("Spin now", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getResources().getIdentifier("notif_icon", "drawable", app.getPackageName()),
                n.getSmallIcon().getResId());
        // Tapping the notification opens RenririoUnityActivity with the raw JSON under
        // CRM_MESSAGE_KEY.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RenririoUnityActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(crm, open.getStringExtra(RenririoGCM.CRM_MESSAGE_KEY));

        // With no title extra, the application name becomes the title and "body" becomes the text.
        n = push("body", "Plain body");
        assertEquals(RenririoGCMIntentService.getApplicationName(app), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Plain body", n.extras.getString(Notification.EXTRA_TEXT));
        // A push whose origin is helpshift shows a fixed support text in place of its body.
        assertEquals("New message from Support",
                push("origin", "helpshift", "body", "hi").extras.getString(Notification.EXTRA_TEXT));

        // None of these posts a notification: uninstall-tracking pushes, the send_error and
        // deleted_messages types, and a push with a title but no text.
        assertNull(push("af-uinstall-tracking", "true", "body", "x"));
        assertNull(push("message_type", "send_error", "body", "x"));
        assertNull(push("message_type", "deleted_messages", "body", "x"));
        assertNull(push("title", "no text"));
        // The count is still the single message from the active push.
        assertEquals(1, UnityPlayer.sentMessages.size());
    }

    @Test
    public void senderIdsFallBackToManifestMetaData() {
        RenririoGCMIntentService service = Robolectric.buildService(RenririoGCMIntentService.class).create().get();
        // The app's own manifest meta-data supplies the sender id here.
        assertArrayEquals(new String[] {"857134052983"}, service.getSenderIds(app));

        PackageInfo other = new PackageInfo();
        other.packageName = "other.app";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = "other.app";
        other.applicationInfo.metaData = new Bundle();
        other.applicationInfo.metaData.putString("RenririoGCMSenderId", "857134052983");
        shadowOf(app.getPackageManager()).installPackage(other);
        // A context that reports another package name makes getSenderIds throw
        // IllegalStateException, even though that package's meta-data carries the same key and
        // value.
        Context otherApp = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "other.app";
            }
        };
        try {
            service.getSenderIds(otherApp);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
