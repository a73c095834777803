/*
 * Checks that the application delegate always gives Leanplum the application context and turns on
 * activity tracking. It wires the Unity bridge only when a Unity activity is current. The static
 * fields of the Leanplum and Unity fakes are reset first because they outlive each test.
 */
package com.renririo.leanplum;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumUnity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeanplumApplicationDelegateListenerTest {
    @Test
    public void leanplumGetsApplicationAndUnityBridgeOnlyWithUnityActivity() {
        Application app = RuntimeEnvironment.getApplication();
        LeanplumApplicationDelegateListener listener = new LeanplumApplicationDelegateListener();
        UnityPlayer.currentActivity = null;
        LeanplumUnity.application = null;
        Leanplum.setApplicationContext(null);
        LeanplumActivityHelper.enabledFor.clear();

        listener.onCreate(app);
        // No Unity activity is current yet, so the Unity bridge gets no application, while
        // Leanplum itself does.
        assertNull(LeanplumUnity.application);
        assertSame(app, Leanplum.getContext());
        assertEquals(asList(app), LeanplumActivityHelper.enabledFor);

        // Setting up this activity makes it Unity's current activity, so the second onCreate also
        // wires the bridge.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        listener.onCreate(app);
        assertSame(app, LeanplumUnity.application);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // With tracking enabled, the helper follows whichever activity was set up most recently.
        assertSame(next, LeanplumActivityHelper.currentActivity);
    }
}
