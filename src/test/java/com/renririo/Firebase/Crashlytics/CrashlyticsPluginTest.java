/*
 * Tests the Crashlytics plugin against a FirebaseCrashlytics class whose static fields
 * (recordedExceptions, logs, customKeys, userId) hold whatever the plugin passed in. That state is
 * shared by every test in the run, so each test either reads only the newest entry or clears the
 * map before writing. The tests cover three things: how a Unity stack-trace JSON string becomes a
 * Java stack, how keys, logs and user data are routed, and how forceCrash hands the crash to the
 * main looper.
 */
package com.renririo.Firebase.Crashlytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsPluginTest {
    private final CrashlyticsPlugin plugin = new CrashlyticsPlugin();

    /**
     * Throws IndexOutOfBoundsException if nothing has been recorded, so call it only after a
     * record call.
     */
    private Throwable lastRecorded() {
        List<Throwable> all = FirebaseCrashlytics.recordedExceptions;
        return all.get(all.size() - 1);
    }

    @Test
    public void recordsExceptionWithUnityStackTrace() {
        plugin.setLogging(true);
        // Of the five frames, only the first and last should survive. The Lobby frame has no
        // "line" key, the plain string is not an object, and the Bets frame has an empty line. The
        // Main frame keeps its line because the string "7" parses to 7. The message becomes the
        // type and text joined by " : ".
        plugin.recordCustomException("NullReferenceException", "Object not set", "["
                + "{\"class\":\"Game.Reels\",\"method\":\"Spin\",\"file\":\"Reels.cs\",\"line\":42},"
                + "{\"class\":\"Game.Lobby\",\"method\":\"Open\",\"file\":\"Lobby.cs\"},"
                + "\"not an object\","
                + "{\"class\":\"Game.Bets\",\"method\":\"Place\",\"file\":\"Bets.cs\",\"line\":\"\"},"
                + "{\"class\":\"Game.Main\",\"method\":\"Update\",\"file\":\"Main.cs\",\"line\":\"7\"}]");

        Throwable recorded = lastRecorded();
        assertEquals("NullReferenceException : Object not set", recorded.getMessage());
        assertEquals(Arrays.asList(new StackTraceElement("Game.Reels", "Spin", "Reels.cs", 42),
                new StackTraceElement("Game.Main", "Update", "Main.cs", 7)), Arrays.asList(recorded.getStackTrace()));

        // "{oops" is not valid JSON. The exception is still recorded, but its top frame is
        // expected to come from the plugin class instead of from Unity frames.
        plugin.recordCustomException("Error", "broken", "{oops");
        assertEquals(CrashlyticsPlugin.class.getName(), lastRecorded().getStackTrace()[0].getClassName());
    }

    @Test
    public void keepsKeysLogsAndUser() {
        // customKeys is static and may hold keys from earlier tests, and the assertion below
        // compares the whole map.
        FirebaseCrashlytics.customKeys.clear();
        plugin.log("spin started");
        plugin.setBool("vip", true);
        plugin.setUserId("u-1");
        plugin.setUserName("Ann");
        plugin.setUserEmail("ann@example.com");

        // logs is never cleared, so only its newest entry is checked.
        assertEquals("spin started", FirebaseCrashlytics.logs.get(FirebaseCrashlytics.logs.size() - 1));
        assertEquals("u-1", FirebaseCrashlytics.userId);
        // User id goes to its own field, while name and email land in customKeys. The expected
        // string lists the keys in the order they were set.
        assertEquals("{vip=true, UserName=Ann, UserEmail=ann@example.com}",
                FirebaseCrashlytics.customKeys.toString());
    }

    @Test
    public void forceCrashThrowsOnUiThread() throws Exception {
        // The Unity activity must exist before forceCrash is called from another thread.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Thread unityThread = new Thread(plugin::forceCrash);
        unityThread.start();
        // join makes sure forceCrash has returned before the looper is drained. This shows the
        // crash was not thrown on the calling thread.
        unityThread.join();
        // Idling the main looper runs the posted task. Its RuntimeException propagates out of
        // idle(), which is where it is caught.
        RuntimeException crash = assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals("Test Crash", crash.getMessage());
    }
}
