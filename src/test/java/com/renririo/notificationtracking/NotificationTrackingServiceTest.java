/*
 * Sends FCM pushes into NotificationTrackingService and uses a local TrackingServer to record the
 * POST bodies it gets. A push is stored in ServiceStorage first. It is posted as
 * "game=…&platform=…&doc={json}" and removed from storage only after the server answers. If the
 * server is down the push stays stored until a later init can send it. In prod mode sends are
 * limited to one per 15 minutes and then go out together as docs=[…]. The service works on its own
 * thread, so the tests poll with await.
 */
package com.renririo.notificationtracking;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.renririo.fcm.CompositeFcmService;
import com.renririo.notificationtracking.server.TrackingServer;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTrackingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A real service built through its create step, so pushes follow the normal FCM entry point.
     */
    private final CompositeFcmService fcm = Robolectric.buildService(CompositeFcmService.class).create().get();
    private final ServiceStorage storage = new ServiceStorage(context);
    private TrackingServer server;

    @After
    public void stop() {
        // Every test assigns server, so it is never null here.
        server.stop();
    }

    /** As Unity's script does at start. */
    private void init(boolean prodMode, String url) {
        NotificationTrackingService.updateContext(context);
        // updateContext must come before init. The "params." entries become the body's game and
        // platform fields and the doc's udid and gaid.
        NotificationTrackingService.sharedInstance().init(Map.of("params.platform", "android",
                "params.project", "slots", "params.udid", "u1", "params.gaid", "g1"), prodMode, url);
    }

    /**
     * idKey chooses which message-id key the push carries; the "gcm.notification." title ends up
     * in the stored notification map as plain "title".
     */
    private static RemoteMessage push(String idKey, String id) {
        Bundle bundle = new Bundle();
        bundle.putString(idKey, id);
        bundle.putString("gcm.notification.title", "Bonus");
        return new RemoteMessage(bundle);
    }

    private List<Map<String, Object>> list;

    /**
     * Keeps the list in list for later checks; a null list counts as zero stored.
     */
    private int stored() {
        list = storage.getNotifications();
        return list == null ? 0 : list.size();
    }

    /** The service works on its own thread. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms and fails with "timed out" after 5 s.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void fcmPushIsStoredThenPostedToInitUrl() throws Exception {
        server = TrackingServer.start();
        init(false, server.url());
        fcm.onMessageReceived(push("_lpm", "m1"));

        await(() -> server.bodies.size() == 1);
        String body = server.bodies.get(0);
        assertTrue(body, body.startsWith("game=slots&platform=android&doc={"));
        // The JSON doc starts 4 characters after "doc=".
        Map<?, ?> doc = (Map<?, ?>) JsonConverter.fromJson(body.substring(body.indexOf("doc=") + 4));
        assertEquals("push_received", doc.get("event"));
        // The doc's params combine the push's id with the gaid and udid from init; platform and
        // project are not included.
        assertEquals(Map.of("id", "m1", "gaid", "g1", "udid", "u1"), doc.get("params"));
        // Storage is emptied only after the server answers.
        await(() -> stored() == 0);
    }

    @Test
    public void pushesAreKeptUntilServerAnswers200() throws Exception {
        // Starting and then stopping the server gives a URL where no one listens, so every send
        // fails and pushes stay stored.
        server = TrackingServer.start();
        server.stop();
        init(false, server.url());
        new NotificationReceiver().processNotification(fcm, push("_lpv", "m2"));
        new NotificationReceiver().processNotification(fcm, push("other", "x"));
        await(() -> stored() == 2);
        Map<String, Object> first = list.get(0);
        // Data keys go to userInfo and the title goes to notification; the delivery time is stored
        // in milliseconds.
        assertEquals(Map.of("_lpv", "m2"), first.get("userInfo"));
        assertEquals(Map.of("title", "Bonus"), first.get("notification"));
        assertTrue((Long) first.get("deliveryTime") > 0);

        server = TrackingServer.start();
        // A second init with a working server sends what was stored.
        init(false, server.url());
        await(() -> server.bodies.size() == 1);
        assertTrue(server.bodies.get(0).contains("doc={") && server.bodies.get(0).contains("\"id\":\"m2\""));
        // The push without a message id is not sent but goes with the sent one.
        await(() -> stored() == 0);
    }

    @Test
    public void prodModeSendsAtMostOncePer15Minutes() throws Exception {
        server = TrackingServer.start();
        init(true, server.url()); // init's own try opens the 15 minutes
        fcm.onMessageReceived(push("_lpn", "m3"));
        fcm.onMessageReceived(push("_lpu", "m4"));
        await(() -> stored() == 2);
        // A short wait shows that no send has happened during the 15-minute window.
        Thread.sleep(100);
        assertEquals(0, server.bodies.size());

        // Moving the last send 16 minutes back makes the window pass, so the next push sends all
        // three stored ones together, oldest first.
        storage.setLastSendTime(new Date(System.currentTimeMillis() - 16 * 60 * 1000));
        fcm.onMessageReceived(push("_lpm", "m5"));
        await(() -> server.bodies.size() == 1);
        assertTrue(server.bodies.get(0).matches(".*&docs=\\[.*m3.*m4.*m5.*"));
    }
}
