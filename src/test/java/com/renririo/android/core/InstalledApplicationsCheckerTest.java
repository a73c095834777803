/*
 * Tests InstalledApplicationsChecker, which answers package lookups as a bracketed list of
 * true/false in input order. It reads the package manager through UnityPlayer.currentActivity.
 * When there is no list or no activity, list calls give null and single calls give an empty
 * string.
 */
package com.renririo.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstalledApplicationsCheckerTest {
    @Test
    public void answersInstalledPackagesInOrder() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.b";
        // Only com.example.b is installed, so com.example.a answers false.
        shadowOf(activity.getPackageManager()).installPackage(installed);

        assertEquals("[false,true]", InstalledApplicationsChecker.NativeCheckAppListInstalled(new String[] {"com.example.a", "com.example.b"}));
        assertEquals("[true]", InstalledApplicationsChecker.NativeCheckAppInstalled("com.example.b"));
        assertEquals("[false]", InstalledApplicationsChecker.NativeCheckAppInstalled("com.example.a"));
        assertNull(InstalledApplicationsChecker.NativeCheckAppListInstalled(null));
        // Null and empty input both return null rather than "[]".
        assertNull(InstalledApplicationsChecker.NativeCheckAppListInstalled(new String[0]));

        // Without a current activity there is no package manager to ask.
        UnityPlayer.currentActivity = null;
        assertNull(InstalledApplicationsChecker.NativeCheckAppListInstalled(new String[] {"com.example.b"}));
        assertEquals("", InstalledApplicationsChecker.NativeCheckAppInstalled("com.example.b"));
    }
}
