/*
 * Checks CleverTapFcmListener: a push is stored as MLinksPlugin push data and shown as a
 * notification only when it carries "wzrk_pn" and notifications are enabled. The CleverTap
 * delegate is created on the service's application first. Push data is stored at once, but the
 * notification appears only after the main looper is idled. The message() and shown() helpers come
 * from CompositeFcmServiceTest.
 */
package com.renririo.fcm;

import static com.renririo.fcm.CompositeFcmServiceTest.message;
import static com.renririo.fcm.CompositeFcmServiceTest.shown;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.renririo.clevertap.CleverTapApplicationDelegateListener;
import com.renririo.mlinks.MLinksPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CleverTapFcmListenerTest {
    @Test
    public void onlyCleverTapPushWithNotificationsOnGoesToMLinksAndIsShown() throws Exception {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        new CleverTapApplicationDelegateListener().onCreate(service.getApplication()); // as the platform library does
        CleverTapFcmListener listener = new CleverTapFcmListener();
        // Push data is static, so it is reset before each case.
        MLinksPlugin.SetPushData(null);

        // A push without wzrk_pn stores nothing and shows nothing.
        listener.onMessageReceived(service, message("nm", "not from CleverTap"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MLinksPlugin.GetPushData());
        assertTrue(shown().isEmpty());

        // "nt" becomes the title and "nm" the text, giving "Daily bonus: Spin now"; the deep link
        // wzrk_dl is kept in the push data.
        listener.onMessageReceived(service, message("wzrk_pn", "true", "nt", "Daily bonus", "nm", "Spin now", "wzrk_dl", "slots://bonus"));
        JSONObject pushData = new JSONObject(MLinksPlugin.GetPushData());
        assertEquals("slots://bonus", pushData.getString("wzrk_dl"));
        assertEquals("Spin now", pushData.getString("nm"));
        assertTrue(shown().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("Daily bonus: Spin now"), shown());

        MLinksPlugin.SetPushData(null);
        // With notifications disabled, even a wzrk_pn push stores no data and adds no
        // notification, so the count stays at 1.
        shadowOf(service.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        listener.onMessageReceived(service, message("wzrk_pn", "true", "nm", "muted"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MLinksPlugin.GetPushData());
        assertEquals(1, shown().size());
    }
}
