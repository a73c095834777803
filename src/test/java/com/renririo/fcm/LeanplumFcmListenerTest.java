/*
 * Checks that a Leanplum push handed to the listener reaches Leanplum, is posted as a notification
 * titled with the app name, and updates the badge count only later, off the calling thread. It
 * then mutes notifications and sends a second push to check that nothing more is shown. The
 * Leanplum and handler recorders are static lists that keep entries between tests, so they are
 * cleared before the first push.
 */
package com.renririo.fcm;

import static com.renririo.fcm.CompositeFcmServiceTest.message;
import static com.renririo.fcm.CompositeFcmServiceTest.shown;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumFirebaseServiceHandler;
import com.renririo.Badger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeanplumFcmListenerTest {
    @Test
    public void leanplumPushIsShownUnlessDisabledAndBadgeRefreshedLater() throws Exception {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        Badger.enableBadgeSupport(service, true);
        SharedPreferences badges = service.getSharedPreferences("RENRIRIO_BADGES_PREF", 0);
        Leanplum.receivedPushes.clear();
        LeanplumFirebaseServiceHandler.handledMessages.clear();

        new LeanplumFcmListener().onMessageReceived(service, message("from", "lp-sender", "lp_message", "Free coins"));
        assertEquals("lp-sender", Leanplum.receivedPushes.get(0).from);
        assertEquals(asList("Infinity Slots: Free coins"), shown());
        // Right after the call the key is still absent, which shows the badge count is written
        // asynchronously rather than inside onMessageReceived.
        assertEquals(-1, badges.getInt("badge_count", -1));
        // Polls up to 150 times at 20 ms, about 3 seconds, and stops as soon as the count appears.
        for (int i = 0; i < 150 && badges.getInt("badge_count", -1) == -1; i++) Thread.sleep(20);
        assertEquals(1, badges.getInt("badge_count", -1));

        shadowOf(service.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        new LeanplumFcmListener().onMessageReceived(service, message("lp_message", "Muted"));
        assertEquals("Muted", Leanplum.receivedPushes.get(1).data.getString("lp_message"));
        // After two pushes the handler count stays at one, so the muted push is recorded by
        // Leanplum but not passed on to the handler.
        assertEquals(1, LeanplumFirebaseServiceHandler.handledMessages.size());
        // Still only the first notification, because notifications are disabled for the second
        // push.
        assertEquals(1, shown().size());
    }
}
