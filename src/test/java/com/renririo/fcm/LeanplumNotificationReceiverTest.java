/*
 * Checks the contract that a notification receiver returns true when it consumes a push and false
 * to let the next receiver try it. The Leanplum receiver consumes any push carrying lp_message,
 * whether or not notifications are enabled. The tracking receiver stores the push data
 * asynchronously and always passes it on.
 */
package com.renririo.fcm;

import static com.renririo.fcm.CompositeFcmServiceTest.message;
import static com.renririo.fcm.CompositeFcmServiceTest.shown;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.leanplum.Leanplum;
import com.renririo.notificationtracking.NotificationReceiver;
import com.renririo.notificationtracking.ServiceStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeanplumNotificationReceiverTest {
    @Test
    public void leanplumPushIsShownOrConsumedAndOthersPassOn() {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        LeanplumNotificationReceiver receiver = new LeanplumNotificationReceiver();
        Leanplum.receivedPushes.clear();

        // A push without lp_message is declined, so a composite service can offer it to the next
        // receiver in its chain.
        assertFalse(receiver.processNotification(service, message("origin", "helpshift")));
        assertTrue(receiver.processNotification(service, message("lp_message", "Jackpot")));
        shadowOf(service.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // A muted Leanplum push is still consumed (true), even though nothing is shown for it.
        assertTrue(receiver.processNotification(service, message("lp_message", "Muted")));

        assertEquals(asList("Infinity Slots: Jackpot"), shown());
        // All three pushes are recorded by Leanplum, including the helpshift one that the receiver
        // declined.
        assertEquals(3, Leanplum.receivedPushes.size());
    }

    @Test
    public void trackingReceiverHandsPushToTrackingAndPassesOn() throws Exception {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        RemoteMessage push = message("campaign", "spring");
        assertFalse(new NotificationReceiver().processNotification(service, push));

        ServiceStorage tracking = new ServiceStorage(service);
        // Tracking storage is written off the test thread, so this polls for up to about 2 seconds
        // (100 × 20 ms).
        for (int i = 0; i < 100 && tracking.getNotifications() == null; i++) Thread.sleep(20);
        // The whole data map of the push is kept under the "userInfo" key of the first stored
        // entry.
        assertEquals(push.getData(), tracking.getNotifications().get(0).get("userInfo"));
    }
}
