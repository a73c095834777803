/*
 * Checks the values DeviceInfoPlugin returns to Unity (advertising id, Android id, total RAM, app
 * RAM use, app set id, notification token) and how it reports failures. The Unity class records
 * every callback as a string in a concurrent list, because the advertising-id answer arrives
 * asynchronously and is polled for. Token and app-set-id replies are posted to the main looper and
 * appear only after it is idled. With UnityPlayer.currentActivity null, the activity-based values
 * fall back to "" or 0, and the advertising-id call reports the exception.
 */
package com.renririo.deviceinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInfoPluginTest.ShadowPss.class)
public class DeviceInfoPluginTest {
    /**
     * Sets the app's Dalvik PSS to 262144 KB, so GetAppRamUsage reports 262144 / 1024 = 256.
     */
    @Implements(Debug.class)
    public static class ShadowPss extends ShadowDebug {
        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo info) { info.dalvikPss = 262144; }
    }

    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final List<String> got = new CopyOnWriteArrayList<>();

    private class Unity implements AdvertisingIdInfoCallback, UnityCallback {
        public void OnSuccess(String id, boolean limited) { got.add(id + " " + limited); }
        public void OnSuccess(String token) { got.add(token); }
        public void OnError(String error) { got.add("error " + error); }
    }

    private String advertisingIdInfo() throws Exception {
        DeviceInfoPlugin.GetAdvertisingIdInfo(new Unity());
        // Waits up to 500 × 10 ms = 5 s for the first callback; if none arrives, remove(0) throws.
        for (int i = 0; i < 500 && got.isEmpty(); i++) Thread.sleep(10);
        return got.remove(0);
    }

    @Test
    public void answersDeviceValuesToUnity() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4294967296 bytes / 1048576 = 4096, the value GetRamTotal is expected to return.
        memory.totalMem = 4294967296L;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);

        String adInfo = advertisingIdInfo();
        assertEquals(AdvertisingIdClient.advertisingId + " false", adInfo);
        assertEquals("a1b2c3", DeviceInfoPlugin.GetAndroidId());
        assertEquals(4096, DeviceInfoPlugin.GetRamTotal());
        assertEquals(256, DeviceInfoPlugin.GetAppRamUsage());

        DeviceInfoPlugin.GetAppSetIdInfo((scope, id) -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            got.add(scope + " " + id);
        });
        // Each of the two token requests gets its own reply, in call order, after the app set id.
        DeviceInfoPlugin.GetNotificationToken(new Unity());
        DeviceInfoPlugin.GetNotificationToken(new Unity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1 " + AppSetIdClient.appSetId, FirebaseInstanceId.token, FirebaseInstanceId.token), got);
    }

    @Test
    public void reportsFailures() throws Exception {
        FirebaseInstanceId.unavailable = new IOException("SERVICE_NOT_AVAILABLE");
        DeviceInfoPlugin.GetNotificationToken(new Unity());
        // The failure is reset before the looper idles and is still reported, so it is captured
        // when GetNotificationToken is called and only delivered later.
        FirebaseInstanceId.unavailable = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error java.io.IOException: SERVICE_NOT_AVAILABLE", got.remove(0));

        // Without a current activity, the advertising-id lookup reports a NullPointerException and
        // the other values fall back to defaults.
        UnityPlayer.currentActivity = null;
        assertTrue(advertisingIdInfo().startsWith("error java.lang.NullPointerException"));
        assertEquals("", DeviceInfoPlugin.GetAndroidId());
        assertEquals(0, DeviceInfoPlugin.GetRamTotal());
    }
}
