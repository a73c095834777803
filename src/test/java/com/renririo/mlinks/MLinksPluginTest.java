/*
 * Tests the MLinks plugin under Robolectric with a RenririoUnityActivity opened by a VIEW link.
 * Each delivery to Unity is recorded in unity as a "type:data" string. The tests check the order
 * of referrer and link, how push intents are filtered, Clear, and the install referrer loader's
 * retries. Because the plugin's flags and InstallReferrerClient's controls are static, setUp
 * resets them and tearDown stops the activity so no state leaks between tests.
 */
package com.renririo.mlinks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.renririo.android.core.RenririoUnityActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MLinksPluginTest {
    /**
     * Deliveries in arrival order; "1:" is the type prefix, so substring(2) gives back the data.
     */
    private final List<String> unity = new ArrayList<>();
    private ActivityController<RenririoUnityActivity> c;

    @Before
    public void setUp() {
        // The started flags are static: other tests may have left a game activity started.
        Robolectric.buildActivity(RenririoUnityActivity.class).setup().pause().stop();
        // Calling onStop on a new listener puts the static state it tracks back to stopped,
        // whatever an earlier test left.
        new MLinksActivityDelegateListener().onStop();
        MLinksPlugin.SetDataCallback((type, data) -> unity.add(type + ":" + data));
        // Each test starts with the referrer service answering OK with this referrer on the first
        // try, and with the attempt counter at zero so tests can count connections.
        InstallReferrerClient.storeReferrer = "utm_source=ads";
        InstallReferrerClient.storeResponse = InstallReferrerClient.InstallReferrerResponse.OK;
        InstallReferrerClient.connectionsToDrop = 0;
        InstallReferrerClient.connectionAttempts = 0;
    }

    @After
    public void tearDown() {
        if (c != null)
            c.pause().stop(); // MLinksActivity's started flag is static
    }

    /**
     * Only builds the controller and does not create the activity, so each test chooses how far to
     * advance its lifecycle; keeping it in c lets tearDown stop it.
     */
    private ActivityController<RenririoUnityActivity> launch(String link) {
        return c = Robolectric.buildActivity(RenririoUnityActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void startInRunningActivityLoadsReferrerLinkUserAgentAndPush() throws Exception {
        launch("infinityslots://bonus/7").setup();
        // Start(true) also loads the install referrer; the test below passes false and sees no
        // connection attempt.
        MLinksPlugin.Start(true);
        // Results are posted to the main looper, so nothing arrives until it runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The referrer is delivered before the link.
        assertEquals(List.of("1:utm_source=ads", "1:infinityslots://bonus/7"), unity);
        assertEquals("utm_source=ads", MLinksPlugin.GetReferrer());
        assertEquals("infinityslots://bonus/7", MLinksPlugin.GetURL());
        String[] agent = new String[1];
        MLinksPlugin.GetUserAgent(ua -> agent[0] = ua);
        assertNotNull(agent[0]);

        unity.clear();
        // Only an intent carrying "_lpx" is passed on as a push; the second intent has only an
        // unrelated extra and is dropped, which leaves exactly one delivery.
        c.newIntent(new Intent().putExtra("_lpx", "{\"open\":1}").putExtra("messageId", "m1"));
        c.newIntent(new Intent().putExtra("other", "x"));
        assertEquals(1, unity.size());
        JSONObject push = new JSONObject(unity.get(0).substring(2));
        assertEquals("m1", push.getString("messageId"));
        assertEquals(MLinksPlugin.GetPushData(), unity.get(0).substring(2));

        // Clear empties the stored link and push data and removes the data from the activity's
        // intent.
        MLinksPlugin.Clear();
        assertEquals("", MLinksPlugin.GetURL());
        assertEquals("", MLinksPlugin.GetPushData());
        assertNull(c.get().getIntent().getData());
    }

    @Test
    public void startBeforeActivityStartsWaitsForStartAndSkipsReferrer() {
        // The activity is created but not started, so Start must wait and deliver nothing yet.
        launch("infinityslots://shop").create();
        MLinksPlugin.Start(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unity.isEmpty());
        // Starting the activity releases the waiting link; with false, no referrer connection is
        // ever tried.
        c.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1:infinityslots://shop"), unity);
        assertEquals(0, InstallReferrerClient.connectionAttempts);
    }

    @Test
    public void pushReceiverPassesLeanplumAndCleverTapPushOnly() throws Exception {
        MLinksPlugin.Start(false);
        PushReceiver receiver = new PushReceiver();
        // An intent marked with "wzrk_pn" counts as a push and is passed on; the plain intent
        // after it is ignored.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("wzrk_pn", true).putExtra("nm", "Spin!"));
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("title", "other"));
        assertEquals(1, unity.size());
        assertEquals("Spin!", new JSONObject(unity.get(0).substring(2)).getString("nm"));
    }

    @Test
    public void installReferrerLoaderRetriesDropsAndReportsNullOnFailure() {
        List<String> got = new ArrayList<>();
        // Two dropped connections and then a success take 3 attempts.
        InstallReferrerClient.connectionsToDrop = 2;
        new InstallReferrerLoader(RuntimeEnvironment.getApplication(), got::add).start();
        assertEquals(3, InstallReferrerClient.connectionAttempts);

        // With drops that never end, the loader stops after 4 more attempts.
        InstallReferrerClient.connectionsToDrop = 10;
        new InstallReferrerLoader(RuntimeEnvironment.getApplication(), got::add).start();
        assertEquals(3 + 4, InstallReferrerClient.connectionAttempts);

        // Four loaders produce three reports in all: the referrer and two nulls.
        InstallReferrerClient.connectionsToDrop = 0;
        InstallReferrerClient.storeResponse = InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED;
        new InstallReferrerLoader(RuntimeEnvironment.getApplication(), got::add).start();
        InstallReferrerClient.storeResponse = InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE;
        new InstallReferrerLoader(RuntimeEnvironment.getApplication(), got::add).start();
        assertEquals(java.util.Arrays.asList("utm_source=ads", null, null), got);
    }
}
