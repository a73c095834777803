/*
 * Checks Badger against a fake home screen. Counts are stored in shared preferences even while
 * badge support is off, but reach the launcher as broadcasts only while it is on. updateBadge
 * counts posted notifications. Each test starts with the app in the background and reads
 * broadcasts and the stored value through the helpers.
 */
package com.renririo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.core.app.NotificationCompat;

import com.renririo.infinityslots.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class BadgerTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** A home screen that takes badge broadcasts, which ShortcutBadger needs to apply a count. */
    @Before
    public void installLauncher() {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ComponentName receiver = new ComponentName("com.example.home", "com.example.home.BadgeReceiver");
        pm.addReceiverIfNotPresent(receiver);
        // Both badge actions are registered, so either broadcast finds a receiver in the home
        // package.
        pm.addIntentFilterForReceiver(receiver, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        pm.addIntentFilterForReceiver(receiver, new IntentFilter("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"));
        // Starts in the background; the first test switches to the foreground partway through.
        setForeground(false);
    }

    private void setForeground(boolean foreground) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(context.getPackageName(), 1, null);
        process.importance = foreground ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        // ActivityManager then reports only this process, with the chosen importance.
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
    }

    /** Counts sent to the launcher, oldest first. */
    private List<Integer> badges() {
        List<Integer> counts = new ArrayList<>();
        // Only broadcasts that carry badge_count are kept, so unrelated broadcasts don't shift the
        // list.
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (intent.hasExtra("badge_count")) counts.add(intent.getIntExtra("badge_count", -1));
        }
        return counts;
    }

    private int stored() {
        // The default of -1 tells "never stored" apart from a stored 0.
        return context.getSharedPreferences("RENRIRIO_BADGES_PREF", Context.MODE_PRIVATE).getInt("badge_count", -1);
    }

    @Test
    public void setAndIncApplyOnlyWhileSupportIsOn() {
        // With support still off, 4 is stored but no broadcast is sent.
        Badger.setBadge(context, 4);
        assertEquals(4, stored());
        assertEquals(List.of(), badges());

        Badger.enableBadgeSupport(context, true);
        Badger.setBadge(context, 2);
        Badger.incBadge(context, 3);
        // Expected trace: 2, then 2+3=5, then 5-9 gives 0 rather than -4.
        Badger.incBadge(context, -9);
        setForeground(true);
        // In the foreground this increment changes neither the stored 0 nor the broadcast list.
        Badger.incBadge(context, 1);
        assertEquals(0, stored());
        assertEquals(List.of(2, 5, 0), badges());
    }

    @Test
    public void updateCountsPostedNotificationsExceptSummaries() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        for (int id = 1; id <= 3; id++) {
            // The small icon is set because NotificationManager rejects a notification without
            // one; id 3 is the group summary.
            manager.notify(id, new NotificationCompat.Builder(context, "push").setSmallIcon(R.drawable.notif_icon)
                    .setGroup("g").setGroupSummary(id == 3).build());
        }
        Badger.enableBadgeSupport(context, true);
        // Counts ids 1 and 2 only, so 2 is stored and broadcast.
        Badger.updateBadge(context);
        Badger.enableBadgeSupport(context, false);
        // With support off, 0 is broadcast while the stored value stays 2.
        Badger.updateBadge(context);
        assertEquals(2, stored());
        assertEquals(List.of(2, 0), badges());
    }
}
