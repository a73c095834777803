/*
 * Tests the static AdsManager facade. Calls made before an instance exists are expected to be
 * ignored. Once RenririoUnityActivity setup has created the instance, the same calls land in the
 * AdsPartnerManager, whose public fields record what it received.
 */
package com.renririo.android.core;

import static org.junit.Assert.*;

import android.app.Activity;

import com.renririo.android.ads.AdsPartnerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    @Test
    public void callsBeforeCreateAreIgnoredThenReachPartnerManager() {
        // Instance is static, so a value left by another test is cleared first.
        AdsManager.Instance = null;
        AdsManager.InstallPartner("early");
        AdsManager.InstallPartners(new String[] {"early"});
        AdsManager.InstallAllPartners("google");
        AdsManager.SetAllInstalled("google");
        AdsManager.SetSomeInstalled(new String[] {"early"});
        assertFalse(AdsManager.onBackPressed(null));
        // None of the early calls created an instance.
        assertNull(AdsManager.Instance);

        Activity activity = Robolectric.buildActivity(RenririoUnityActivity.class).setup().get();
        AdsPartnerManager m = AdsManager.Instance.PartnerManager;
        AdsManager.InstallPartner("p1");
        // Values come in key/value pairs. The repeated "a" keeps its last value "3", and the
        // unpaired "odd" is dropped, leaving two entries.
        AdsManager.InstallPartnerComplex("p2", new String[] {"a", "1", "b", "2", "a", "3", "odd"});
        // An empty array installs the partner with an empty map.
        AdsManager.InstallPartnerComplex("p3", new String[0]);
        AdsManager.InstallPartners(new String[] {"x", "y"});
        AdsManager.InstallAllPartners("google");
        AdsManager.SetAllInstalled("amazon");
        AdsManager.SetSomeInstalled(new String[] {"m", "n"});
        // A null list is ignored and leaves the earlier m, n in place.
        AdsManager.SetSomeInstalled(null);

        // The expected list shows partners are kept in install order.
        assertEquals(Arrays.asList("p1", "p2", "p3", "x", "y"), Arrays.asList(m.installedPartners.keySet().toArray()));
        assertEquals("3", m.installedPartners.get("p2").get("a"));
        assertEquals("2", m.installedPartners.get("p2").get("b"));
        assertEquals(2, m.installedPartners.get("p2").size());
        assertEquals(Collections.emptyMap(), m.installedPartners.get("p3"));
        assertEquals(Collections.singletonList("google"), m.storesInstalled);
        assertEquals(Collections.singletonList("amazon"), m.storesMarkedInstalled);
        assertEquals(Arrays.asList("m", "n"), m.markedInstalled);
        assertSame(activity, m.activity);
    }
}
