/*
 * Runs the app's Android startup under Robolectric, then replays in order the calls Unity's
 * scripts would make. Each result is printed rather than asserted, so the test fails only when a
 * step throws. Order matters: the launcher activity is set up first, and the service starts asked
 * for during registration run only when runStartedServices drains them. The tracking service gets
 * its context and the local server's URL before the push arrives. The push goes through
 * CompositeFcmService, and the last loop waits for that server to receive a report.
 */
package com.renririo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.renririo.android.core.AdsManager;
import com.renririo.android.core.InstalledApplicationsChecker;
import com.renririo.android.fortuneslots.push.RenririoGCM;
import com.renririo.deviceinfo.DeviceInfoPlugin;
import com.renririo.fcm.CompositeFcmService;
import com.renririo.notificationtracking.NotificationTrackingService;
import com.renririo.notificationtracking.server.TrackingServer;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start of the game's Android side under Robolectric: Android launches the manifest's launcher
 * activity, then this plays Unity's scripts, calling a few plug-in entry points. Each message Unity
 * receives is printed as "Unity <- ...".
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity; the next line then throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() creates, starts and resumes the activity and makes it visible; passing the
        // launch intent gives it the getIntent() Android would.
        Activity game = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Android started " + game.getClass().getName()
                + "; Unity's activity: " + (UnityPlayer.currentActivity == game));

        System.out.println("Device: " + DeviceInfoPlugin.GetDeviceVendor() + " " + DeviceInfoPlugin.GetDeviceModel()
                + ", Android " + DeviceInfoPlugin.GetOSVersion() + " (SDK " + DeviceInfoPlugin.GetSdkInt() + ")");
        // The game's own package is installed under Robolectric, so it gives a known entry next to
        // the package that may be missing.
        System.out.println("Installed [com.android.chrome, this game]: "
                + InstalledApplicationsChecker.NativeCheckAppListInstalled(new String[] {"com.android.chrome", app.getPackageName()}));

        AdsManager.InstallPartner("applovin");

        RenririoGCM.setReceiverName("PushManager");
        RenririoGCM.register("857134052983");
        // Robolectric records startService calls without running them, so the services
        // registration asked for run here, before the status line reads the result.
        runStartedServices(app);
        System.out.println("GCM registered: " + RenririoGCM.isRegistered() + ", id " + RenririoGCM.getRegistrationId());

        TrackingServer server = TrackingServer.start();
        try {
            NotificationTrackingService.updateContext(app);
            NotificationTrackingService.sharedInstance().init(Map.of("params.platform", "android",
                    "params.project", "infinityslots", "params.udid", "example"), false, server.url());

            Bundle push = new Bundle();
            push.putString("from", "857134052983");
            push.putString("_lpm", "example-message");
            push.putString("lp_message", "Your free spins are waiting!");
            Robolectric.setupService(CompositeFcmService.class).onMessageReceived(new RemoteMessage(push));
            // Runs tasks posted to the main looper, which Robolectric holds until asked.
            shadowOf(Looper.getMainLooper()).idle();

            // Polls every 50 ms for at most 5000 ms (about 100 checks) and stops once the server
            // holds a body, since the report can arrive after the looper is idle.
            for (long end = System.currentTimeMillis() + 5000; server.bodies.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            System.out.println("Tracking server received " + server.bodies.size() + " report(s)");
        } finally {
            // Stopped in finally so the server closes even when a step above throws.
            server.stop();
        }
    }

    /** Plays Android: runs each service that the code asked it to start. */
    private static void runStartedServices(Application app) throws ClassNotFoundException {
        Intent intent;
        // Each call removes the next recorded start, so the loop ends when the queue is empty,
        // including starts made by the services run here.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }
}
