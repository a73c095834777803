/*
 * Checks that a push reaches Helpshift only when its data has origin set to helpshift. Other
 * origins, or no origin at all, are declined by the receiver and ignored by the FCM listener. An
 * accepted push reaches Helpshift with its data intact.
 */
package com.renririo.fcm.helpshift;

import static com.renririo.fcm.CompositeFcmServiceTest.message;
import static org.junit.Assert.*;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.helpshift.unityproxy.HelpshiftUnity;
import com.renririo.fcm.HelpshiftFcmListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftNotificationReceiverTest {
    @Test
    public void onlyHelpshiftOriginReachesHelpshift() {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        HelpshiftNotificationReceiver receiver = new HelpshiftNotificationReceiver();
        HelpshiftUnity.handledPushes.clear();

        assertFalse(receiver.processNotification(service, message("origin", "leanplum")));
        assertFalse(receiver.processNotification(service, message("text", "no origin")));
        // The listener path also filters by origin, so a push from another origin leaves
        // Helpshift's recorder empty.
        new HelpshiftFcmListener().onMessageReceived(service, message("origin", "other"));
        assertTrue(HelpshiftUnity.handledPushes.isEmpty());

        // Only this push is accepted, and its extra keys reach Helpshift unchanged.
        assertTrue(receiver.processNotification(service, message("origin", "helpshift", "issue", "42")));
        assertEquals("42", HelpshiftUnity.handledPushes.get(0).get("issue"));
    }
}
