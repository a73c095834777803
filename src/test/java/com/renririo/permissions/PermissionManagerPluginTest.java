/*
 * Tests PermissionManagerPlugin attached as a tagged fragment to a UnityPlayerActivity.
 * RequestPermissions takes a JSON array of permission names and starts a request for a result.
 * answer sends back the name and result arrays that a permission reply carries. The plugin then
 * passes a JSON array of {Id, Allowed} objects to the callback given to Init. CheckPermission and
 * CheckPushEnabled read the app's granted permissions and the NotificationManager's enabled flag.
 */
package com.renririo.permissions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerPluginTest {
    /**
     * Must be built before plugin, since Init attaches to the current activity.
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final List<String> got = new ArrayList<>();
    private final PermissionManagerPlugin plugin = PermissionManagerPlugin.Init(got::add);

    @Before
    public void attach() {
        // Runs the posted fragment transaction so the plugin is attached before each test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the request the plugin just started and replies OK with the given permission names and
     * results.
     */
    private void answer(String[] names, int[] results) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void requestedPermissionsComeBackAsJson() {
        assertSame(plugin, activity.getFragmentManager().findFragmentByTag(PermissionManagerPlugin.TAG));
        assertFalse(plugin.CheckPermission(Manifest.permission.CAMERA));

        plugin.RequestPermissions("[\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\"]");
        String[] names = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        answer(names, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals(List.of("[{\"Id\":\"android.permission.CAMERA\",\"Allowed\":true},"
                + "{\"Id\":\"android.permission.RECORD_AUDIO\",\"Allowed\":false}]"), got);
    }

    @Test
    public void edgeCases() {
        plugin.RequestPermissions("[\"android.permission.CAMERA\"]");
        // An empty reply, with no names or results, gives no callback.
        answer(new String[0], new int[0]);
        assertTrue(got.isEmpty());

        try {
            plugin.RequestPermissions("not json");
        } catch (IllegalArgumentException nullPermissions) {
            // Android refuses the null array that malformed JSON gives.
        }
        // Malformed JSON starts no request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(plugin.CheckPermission(Manifest.permission.CAMERA));
        // CheckPushEnabled follows the NotificationManager's enabled flag.
        assertTrue(plugin.CheckPushEnabled());
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(plugin.CheckPushEnabled());
    }
}
