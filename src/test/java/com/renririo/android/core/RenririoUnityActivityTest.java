/*
 * Tests RenririoUnityActivity and the delegate listeners that carry its work on a plain
 * UnityPlayerActivity. Much of what they touch is static: AdsManager.Instance, the launch CRM
 * message (consumed on read), RenririoGCM.APP_ACTIVE, MLinksPlugin's URL and the local
 * notification id. reset clears or drains these and posts a stray notification. That lets each
 * test check that launch cancels notifications and that lifecycle events reach the ads partner
 * manager, whose lifecycle list records them in order.
 */
package com.renririo.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renririo.android.ads.AdsPartnerManager;
import com.renririo.android.ads.adssmartmanager.AdsSmartPartnerManager;
import com.renririo.android.fortuneslots.push.RenririoGCM;
import com.renririo.lib.localpush.LocalNotification;
import com.renririo.mlinks.MLinksActivityDelegateListener;
import com.renririo.mlinks.MLinksPlugin;
import com.renririo.platformutils.ActivityDelegateListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RenririoUnityActivityTest {
    private NotificationManager nm;

    @Before
    public void reset() {
        AdsManager.Instance = null;
        // Reading the launch message consumes it, which discards any value left by an earlier
        // test.
        RenririoGCM.getLaunchNotification();
        Context app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification lets tests check that launch clears the tray.
        nm.notify(9, new Notification.Builder(app, "c").setSmallIcon(1).build());
    }

    private static Intent launch(String crm, int notifId) {
        return new Intent(RuntimeEnvironment.getApplication(), RenririoUnityActivity.class)
                .putExtra("rawCRMMessage", crm).putExtra("notifId", notifId);
    }

    private static AdsPartnerManager ads() {
        return AdsManager.Instance.PartnerManager;
    }

    @Test
    public void launchReadsNotificationsAndDrivesAdsLifecycle() {
        ActivityController<RenririoUnityActivity> c =
                Robolectric.buildActivity(RenririoUnityActivity.class, launch("crm", 3)).setup();
        RenririoUnityActivity activity = c.get();

        assertEquals("crm", RenririoGCM.getLaunchNotification());
        // A second read returns null because the first read consumed the message.
        assertNull(RenririoGCM.getLaunchNotification());
        assertEquals(0, shadowOf(nm).size());
        // The notifId extra from the launch intent is stored as the local notification id.
        assertEquals(3, LocalNotification.getNotificationId());
        assertSame(activity, AdsManager.Instance.AppActivity);
        assertEquals(Arrays.asList("OnCreate", "OnStart", "OnResume"), ads().lifecycle);

        c.windowFocusChanged(false);
        assertFalse(RenririoGCM.APP_ACTIVE);
        // Window focus sets APP_ACTIVE: false on losing focus, true on regaining it.
        c.windowFocusChanged(true);
        assertTrue(RenririoGCM.APP_ACTIVE);

        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("slots://bonus/7")).putExtra("rawCRMMessage", "again"));
        assertEquals("again", RenririoGCM.getLaunchNotification());
        // A new intent replaces the launch message and hands its data URI to MLinks.
        assertEquals("slots://bonus/7", MLinksPlugin.GetURL());

        ads().adOnScreen = true;
        activity.onBackPressed();
        // With an ad on screen, the first back press does not finish the activity. The second one
        // does, and both reach the ads lifecycle.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        c.pause().stop().destroy();
        assertEquals(Arrays.asList("OnCreate", "OnStart", "OnResume",
                "OnBackPressed", "OnBackPressed", "OnPause", "OnStop", "OnDestroy"), ads().lifecycle);
    }

    @Test
    public void secondLaunchKeepsAdsManagerAndSwapsActivity() {
        Robolectric.buildActivity(RenririoUnityActivity.class).setup();
        AdsPartnerManager first = ads();
        Activity second = Robolectric.buildActivity(RenririoUnityActivity.class).setup().get();
        // A second activity reuses the existing partner manager, and its OnCreate is recorded only
        // once.
        assertSame(first, ads());
        // AppActivity is switched to the newest activity.
        assertSame(second, AdsManager.Instance.AppActivity);
        assertEquals(1, first.lifecycle.stream().filter("OnCreate"::equals).count());
    }

    @Test
    public void delegateListenersPlayedByPlatformLibrary() {
        ActivityDelegateListener[] host = {new RenririoActivityDelegateListener(), new MLinksActivityDelegateListener()};
        // The listeners are driven by hand on a plain UnityPlayerActivity, as the platform library
        // would do.
        Robolectric.buildActivity(UnityPlayerActivity.class, launch("crm", 5)).setup();
        for (ActivityDelegateListener l : host) { l.onCreate(null); l.onStart(); l.onResume(); }
        assertEquals("crm", RenririoGCM.getLaunchNotification());
        assertEquals(5, LocalNotification.getNotificationId());
        assertEquals(0, shadowOf(nm).size());
        // MLinks reports active after resume and inactive once paused, stopped and destroyed.
        assertTrue(MLinksActivityDelegateListener.IsActive());

        for (ActivityDelegateListener l : host) {
            l.onWindowFocusChanged(false);
            l.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("slots://d")).putExtra("rawCRMMessage", "n"));
            l.onBackPressed(); l.onPause(); l.onStop(); l.onDestroy();
        }
        assertFalse(RenririoGCM.APP_ACTIVE);
        assertEquals("n", RenririoGCM.getLaunchNotification());
        assertEquals("slots://d", MLinksPlugin.GetURL());
        assertFalse(MLinksActivityDelegateListener.IsActive());
        // Each event appears once, even though two listeners receive every call.
        assertEquals(Arrays.asList("OnCreate", "OnStart", "OnResume", "OnBackPressed", "OnPause", "OnStop", "OnDestroy"),
                ads().lifecycle);
    }

    @Test
    public void delegateListenerLogsFailuresWithoutUnityActivity() {
        UnityPlayer.currentActivity = null;
        RenririoActivityDelegateListener l = new RenririoActivityDelegateListener();
        l.onCreate(null);
        l.onResume();
        l.onNewIntent(new Intent().putExtra("rawCRMMessage", "x"));
        l.onStop();
        // Without a Unity activity the calls do not throw and no AdsManager is created.
        assertNull(AdsManager.Instance);

        // An ads SDK whose stop fails, on the retry too, still does not reach the activity.
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        AdsManager.Create(UnityPlayer.currentActivity);
        int[] stops = {0};
        AdsManager.Instance.PartnerManager = new AdsSmartPartnerManager() {
            @Override
            public void OnStop() {
                stops[0]++;
                throw new IllegalStateException("ads SDK failed");
            }
        };
        l.onStop();
        // A single onStop leading to two OnStop calls means one retry, and reaching this line
        // shows the second failure does not escape onStop.
        assertEquals(2, stops[0]);
    }
}
