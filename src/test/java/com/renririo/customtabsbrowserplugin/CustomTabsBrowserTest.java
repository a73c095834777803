/*
 * Drives the Custom Tabs sign-in flow. CustomTabsBrowser.openUrl starts
 * BrowserRedirectHandlerActivity, which opens the URL in a Chrome tab and waits. A missing
 * browser, a cancelled tab or a redirect through the app's URL scheme each end the wait and send a
 * message to the Unity object named by setUnityMessageHandlerName. The waiting state is static, so
 * setUp clears it together with the sent messages. BrowserInitProvider watches activities as they
 * start and relaunches a pending tab, limited by a wall-clock cooldown.
 */
package com.renririo.customtabsbrowserplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsBrowserTest {
    private Activity unityActivity;

    @Before
    public void setUp() {
        UnityPlayer.sentMessages.clear();
        // The waiting flag is static, so a tab left open by an earlier test would otherwise carry
        // over.
        BrowserRedirectHandlerActivity.clearWaitingState();
        CustomTabsBrowser.setUnityMessageHandlerName("Browser");
        unityActivity = Robolectric.setupActivity(Activity.class);
    }

    private BrowserRedirectHandlerActivity open(String url) {
        CustomTabsBrowser.openUrl(unityActivity, url);
        // The intent that openUrl started is replayed into a real handler activity built by
        // Robolectric.
        Intent intent = shadowOf(unityActivity).getNextStartedActivity();
        return Robolectric.buildActivity(BrowserRedirectHandlerActivity.class, intent).setup().get();
    }

    /**
     * Registers a Chrome activity that resolves http and https VIEW intents with the DEFAULT and
     * BROWSABLE categories; without it, openUrl finds no browser.
     */
    private static void installChrome(Activity a) {
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        ComponentName chrome = new ComponentName(CustomTabsBrowser.CUSTOM_TABS_PACKAGE_NAME, "com.google.android.apps.chrome.Main");
        pm.addActivityIfNotPresent(chrome);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(chrome, filter);
    }

    private static String lastUnity() {
        String[] m = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        // Formats a message as "object.method(arg)", for example
        // "Browser.OnSafeBrowserClosed(user_closed)".
        return m[0] + "." + m[1] + "(" + m[2] + ")";
    }

    @Test
    public void openUrlWithoutBrowserReportsNoBrowser() {
        BrowserRedirectHandlerActivity handler = open("https://login.example.com/auth");
        // With no browser able to open the URL, the handler reports no_browser_found, finishes and
        // stops waiting.
        assertEquals("Browser.OnSafeBrowserClosed(no_browser_found)", lastUnity());
        assertTrue(handler.isFinishing());
        assertFalse(BrowserRedirectHandlerActivity.isWaiting());
    }

    @Test
    public void openUrlShowsChromeTabAndClosingItReportsUserClosed() {
        installChrome(unityActivity);
        BrowserRedirectHandlerActivity handler = open("https://login.example.com/auth");
        // The tab is started for a result and is pinned to Chrome's package.
        Intent tab = shadowOf(handler).getNextStartedActivityForResult().intent;
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals("https://login.example.com/auth", tab.getDataString());
        assertTrue(BrowserRedirectHandlerActivity.isWaiting());
        // Unity receives nothing while the tab is still open.
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        // A cancelled result from the tab is reported as user_closed.
        shadowOf(handler).receiveResult(tab, Activity.RESULT_CANCELED, null);
        assertEquals("Browser.OnSafeBrowserClosed(user_closed)", lastUnity());
        assertTrue(handler.isFinishing());
    }

    @Test
    public void redirectSendsPathAndBringsAppBack() {
        // The scheme is changed for this test only and restored in finally, so other tests see the
        // default.
        CustomTabsBrowser.setUrlScheme("slotsauth");
        try {
            Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("slotsauth://callback/token/abc"));
            BrowserRedirectHandlerActivity handler = Robolectric.buildActivity(BrowserRedirectHandlerActivity.class, redirect).setup().get();
            assertEquals("Browser.OnSafeBrowserRedirectResult(token/abc)", lastUnity());
            Intent app = shadowOf(handler).getNextStartedActivity();
            assertEquals("com.renririo.android.core.RenririoUnityActivity", app.getComponent().getClassName());
            // The app activity is brought back with CLEAR_TOP set, and the handler finishes.
            assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(handler.isFinishing());
        } finally {
            CustomTabsBrowser.setUrlScheme("exampleweb3pp");
        }
    }

    @Test
    public void providerRelaunchesPendingTabWhenAppResumesAtMostOncePer800ms() throws Exception {
        // The provider is registered under this authority so it can observe activities starting.
        Robolectric.setupContentProvider(BrowserInitProvider.class, "com.renririo.infinityslots.browserinitprovider");
        installChrome(unityActivity);
        open("https://login.example.com/auth");

        Activity app = Robolectric.setupActivity(Activity.class);
        // The next activity to start triggers a relaunch of the handler with the pending URL in
        // the targetUrl extra.
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserRedirectHandlerActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("https://login.example.com/auth", relaunch.getStringExtra("targetUrl"));
        shadowOf(app).clearNextStartedActivities();

        // A second activity started right away gets no relaunch because it falls within the
        // cooldown.
        assertNull(shadowOf(Robolectric.setupActivity(Activity.class)).getNextStartedActivity());
        Thread.sleep(800); // the cooldown runs on the wall clock
        assertNotNull(shadowOf(Robolectric.setupActivity(Activity.class)).getNextStartedActivity());
    }
}
