/*
 * Checks CompositeFcmService, an FCM service that passes each create, token and message event to
 * the base ListenerService and to the FcmListener classes named in the application's manifest
 * meta-data. Each meta-data key is a class name whose value must be the FcmListener class name.
 * The tests install meta-data with throwing listeners, unknown or non-listener classes and a wrong
 * value, and check that the valid listeners still run. The Throwing listeners record each call in
 * calls, noting whether the base service had already seen the token or message. Every recording
 * list is static or held by a shared instance, so clear() empties them before each test.
 */
package com.renririo.fcm;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.ListenerService;
import com.helpshift.unityproxy.HelpshiftUnity;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumFirebaseServiceHandler;
import com.renririo.notificationtracking.ServiceStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompositeFcmServiceTest {
    /**
     * Static, so the listener instances the service creates can record into it; it is emptied in
     * clear().
     */
    static final List<String> calls = new ArrayList<String>();

    /** Records each call (and whether the base service already had it), then throws. */
    public abstract static class Throwing implements FcmListener {
        private void fail(String event) {
            calls.add(getClass().getSimpleName() + " " + event);
            throw new IllegalStateException(event);
        }
        public void onCreate(Context context) { fail("create"); }
        /**
         * A recorded "token true" shows the base service received the token before this listener
         * was called.
         */
        public void onNewToken(FirebaseMessagingService s, String token) { fail("token " + ListenerService.receivedTokens.contains(token)); }
        public void onMessageReceived(FirebaseMessagingService s, RemoteMessage m) { fail("message " + ListenerService.receivedMessages.contains(m)); }
    }
    public static class ThrowingA extends Throwing {}
    public static class ThrowingB extends Throwing {}

    public static RemoteMessage message(String... pairs) {
        Bundle bundle = new Bundle();
        // Arguments are key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        return new RemoteMessage(bundle);
    }

    /** "title: text" of each notification posted. */
    public static List<String> shown() {
        List<String> shown = new ArrayList<String>();
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            // A missing title or text is concatenated as "null".
            shown.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return shown;
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        for (List<?> kept : asList(calls, ListenerService.receivedTokens, ListenerService.receivedMessages, HelpshiftUnity.handledPushes,
                CleverTapAPI.getDefaultInstance(app).fcmTokens, LeanplumFirebaseServiceHandler.createdWith, Leanplum.receivedPushes)) {
            kept.clear();
        }
    }

    private CompositeFcmService startWithMetaData(Bundle metaData) {
        // The service loads its listeners during create, as the "create" calls show, so the
        // meta-data must be replaced before the service is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        return Robolectric.buildService(CompositeFcmService.class).create().get();
    }

    @Test
    public void manifestListenersAllGetTokenAndMessage() throws Exception {
        CompositeFcmService service = Robolectric.buildService(CompositeFcmService.class).create().get();
        // With the default manifest, the Leanplum handler is created with the application context.
        assertEquals(asList((Context) app), LeanplumFirebaseServiceHandler.createdWith);

        service.onNewToken("token-1");
        assertEquals(asList("token-1"), ListenerService.receivedTokens);
        // The token reaches both the base service and CleverTap.
        assertEquals(asList("token-1"), CleverTapAPI.getDefaultInstance(app).fcmTokens);

        RemoteMessage push = message("from", "sender", "origin", "helpshift", "issue", "7");
        service.onMessageReceived(push);
        assertEquals(asList(push), ListenerService.receivedMessages);
        // The helpshift origin routes the data to HelpshiftUnity, and Leanplum sees the "from"
        // sender.
        assertEquals("7", HelpshiftUnity.handledPushes.get(0).get("issue"));
        assertEquals("sender", Leanplum.receivedPushes.get(0).from);
        ServiceStorage tracking = new ServiceStorage(app);
        // Notification tracking is written asynchronously, so this polls up to 100 × 20 ms = 2 s;
        // the push data is stored under "userInfo".
        for (int i = 0; i < 100 && tracking.getNotifications() == null; i++) Thread.sleep(20);
        assertEquals(push.getData(), tracking.getNotifications().get(0).get("userInfo"));
    }

    @Test
    public void throwingOrBadListenersDoNotStopOthers() {
        Bundle metaData = new Bundle();
        // NoSuchListener does not exist and String is not a listener, so neither may break
        // loading.
        for (String name : asList(ThrowingA.class.getName(), ThrowingB.class.getName(),
                HelpshiftFcmListener.class.getName(), "com.renririo.fcm.NoSuchListener", "java.lang.String")) {
            metaData.putString(name, FcmListener.class.getName());
        }
        // The Leanplum entry's value is not the FcmListener name, so it is skipped, and
        // createdWith stays empty.
        metaData.putString(LeanplumFcmListener.class.getName(), "not a listener entry");

        CompositeFcmService service = startWithMetaData(metaData);
        service.onNewToken("t");
        service.onMessageReceived(message("origin", "helpshift"));

        // 6 calls = 2 throwing listeners × 3 events; their exceptions did not stop Helpshift from
        // handling the push once.
        assertEquals(6, calls.size());
        for (String call : asList("create", "token true", "message true")) {
            assertTrue(calls.contains("ThrowingA " + call) && calls.contains("ThrowingB " + call));
        }
        assertEquals(1, HelpshiftUnity.handledPushes.size());
        assertTrue(LeanplumFirebaseServiceHandler.createdWith.isEmpty());
    }

    @Test
    public void withoutMetaDataOnlyBaseServiceRuns() {
        // With null meta-data, only the base service receives events, even for helpshift and
        // lp_message pushes.
        CompositeFcmService service = startWithMetaData(null);
        service.onNewToken("t");
        service.onMessageReceived(message("origin", "helpshift", "lp_message", "x"));

        assertEquals(asList("t"), ListenerService.receivedTokens);
        assertEquals(1, ListenerService.receivedMessages.size());
        assertTrue(CleverTapAPI.getDefaultInstance(app).fcmTokens.isEmpty());
        assertTrue(HelpshiftUnity.handledPushes.isEmpty() && Leanplum.receivedPushes.isEmpty());
    }
}
