/*
 * Tests DeviceInfoService, which reads device and advertising ids from settings, telephony and
 * Wi-Fi. Robolectric shadows are seeded with values and the getters are checked against them. The
 * first test goes through getInstance and polls, because the advertising id may arrive later. The
 * second constructs the service directly after changing phone, Wi-Fi and Huawei settings.
 */
package com.renririo.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoServiceTest {
    /**
     * Setting up a Unity activity before each test gives the service an activity to read from.
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    @Test
    public void getInstanceGathersDeviceInfo() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 0);
        // The "advertising_id" secure setting is read back as the Amazon advertising id.
        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "amazon-ad-id");

        DeviceInfoService info = DeviceInfoService.getInstance();
        // Waits up to 500 × 10 ms = 5 s for the IDFA to become non-empty before asserting.
        for (int i = 0; i < 500 && info.getIDFA().isEmpty(); i++) Thread.sleep(10);

        assertEquals(AdvertisingIdClient.advertisingId, info.getIDFA());
        assertFalse(info.getIDFAStatus());
        assertEquals("amazon-ad-id", info.GetAmazonAdvertisingID());
        assertEquals("", info.GetHuaweiAdvertisingID());
        assertFalse(info.getHuaweiAdvertisingStatus());
        // No phone permission or device id is set here, so the telephony id is the string "NULL".
        assertEquals("NULL", info.getIDTelefonia());
        assertEquals("a1b2c3", info.getUDID());
        assertEquals("6.49.1", info.getBundleVersion());
        assertEquals(34454, info.getBundleVersionCode());
    }

    @Test
    public void idsFollowWhatTheDeviceHas() {
        // The global "pps_oaid" setting supplies the Huawei id and turns its status on.
        Settings.Global.putString(activity.getContentResolver(), "pps_oaid", "huawei-oaid");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // A null MAC address is expected to be reported as an empty string.
        shadowOf(wifiInfo).setMacAddress(null);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        DeviceInfoService info = new DeviceInfoService();

        // No Amazon setting is written in this test, so that id is empty.
        assertEquals("", info.GetAmazonAdvertisingID());
        assertEquals("huawei-oaid", info.GetHuaweiAdvertisingID());
        assertTrue(info.getHuaweiAdvertisingStatus());
        assertEquals("356938035643809", info.getIDTelefonia());
        assertEquals("", info.getMacAddress());
    }
}
