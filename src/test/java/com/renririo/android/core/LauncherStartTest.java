/*
 * Starts the app the way a launcher would and checks the chain. The manifest application class,
 * the launcher activity found through the package manager, and the Unity current-activity link
 * must all line up.
 */
package com.renririo.android.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import lib.android.renririo.com.murkamultidex.RenririoFabricLeanplumMultiDexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void launcherFromManifestStartsAsUnitysActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric instantiates the application class named in the manifest.
        assertTrue(context instanceof RenririoFabricLeanplumMultiDexApplication);

        // null would mean the manifest declares no launcher activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        // The launcher class is loaded by name so the test follows whatever the manifest names.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(activity instanceof RenririoUnityActivity);
        // Starting the launcher must register it as Unity's current activity.
        assertSame(activity, UnityPlayer.currentActivity);
    }
}
