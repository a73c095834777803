/*
 * Tests the Amazon Device Messaging path from a broadcast to the Unity side. Broadcasts go to the
 * manifest receiver, which is expected to start RenririoADMMessageHandler. Robolectric does not
 * run started services, so deliver builds and runs that service by hand. Unity calls are read back
 * from UnityPlayer.sentMessages as {receiver, method, payload} arrays. Incoming messages go to
 * Unity while RenririoGCM.APP_ACTIVE is true, and otherwise become an alarm aimed at the local
 * notification receiver.
 */
package com.renririo.amazon.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amazon.device.messaging.ADM;
import com.renririo.android.core.RenririoUnityActivity;
import com.renririo.android.fortuneslots.push.RenririoGCM;
import com.renririo.lib.localpush.LocalNotificationReceiver;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RenririoADMTest {
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(RenririoUnityActivity.class).setup();
        // sentMessages is static, and assertions below read it from index 0.
        UnityPlayer.sentMessages.clear();
        // This name becomes the first element of every message sent to Unity.
        RenririoADM.getInstance().setReceiverName("AdmGO");
    }

    /** ADM's broadcast reaches the manifest's Receiver, which starts the handler; Android then runs it. */
    private void deliver(Intent broadcast) {
        // null sends nothing and only drains what an earlier call, such as register or unregister,
        // left queued.
        if (broadcast != null) app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next started service intent and fails if the receiver did not start the
        // handler.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RenririoADMMessageHandler.class.getName(), started.getComponent().getClassName());
        // Runs the handler as Android would, with flags 0 and start id 1.
        Robolectric.buildService(RenririoADMMessageHandler.class, started).create().startCommand(0, 1);
    }

    @Test
    public void registerReportsIdToUnityAndUnregisterClearsIt() {
        RenririoADM adm = RenririoADM.getInstance();
        adm.register();
        deliver(null);
        String id = adm.getRegistrationId();
        assertNotNull(id);
        assertTrue(adm.isRegistered());
        // Registration sends the new id to Unity through AndroidOnRegistered.
        assertArrayEquals(new String[] {"AdmGO", "AndroidOnRegistered", id}, UnityPlayer.sentMessages.get(0));

        adm.unregister();
        deliver(null);
        assertFalse(adm.isRegistered());
        assertNull(adm.getRegistrationId());
        // Unregistering clears the id but sends nothing more to Unity.
        assertEquals(1, UnityPlayer.sentMessages.size());
    }

    @Test
    public void messageGoesToUnityWhileActiveElseToLocalNotification() {
        String crm = "{\"message\":\"Free coins\"}";
        // Package and category are both set to the app package so the manifest receiver matches
        // this intent.
        Intent message = new Intent(ADM.ACTION_RECEIVE).setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("message", crm);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        RenririoGCM.APP_ACTIVE = true;
        deliver(message);
        // While the app is active the raw JSON goes to Unity and no alarm is set.
        assertArrayEquals(new String[] {"AdmGO", "AndroidOnMessage", crm}, UnityPlayer.sentMessages.get(0));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        RenririoGCM.APP_ACTIVE = false;
        deliver(message);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalNotificationReceiver.class.getName(), fired.getComponent().getClassName());
        // While inactive, the alarm targets LocalNotificationReceiver and carries the JSON's
        // "message" value as "text". Unity gets no second message.
        assertEquals("Free coins", fired.getStringExtra("text"));
        assertEquals(1, UnityPlayer.sentMessages.size());
    }
}
