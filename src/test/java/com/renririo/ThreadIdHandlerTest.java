/*
 * Tests how ThreadIdHandler groups pushed notifications by the payload's notificationGroup and
 * keeps a group summary in step with its children. The push helper copies a receiver: it lets
 * HandleCreate add grouping to a builder, then posts it under a given id through the
 * NotificationManager. Robolectric's manager tracks active notifications, so tests count them and
 * look for the summary flag. The summary posting and removal is driven by HandleOpen, HandleCancel
 * and MessageDeleted.
 */
package com.renririo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.renririo.android.core.RenririoUnityActivity;
import com.renririo.infinityslots.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThreadIdHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);

    /**
     * A null group is stored as a null string, which the last part of the first test uses for an
     * ungrouped push.
     */
    private static Bundle payload(String group) {
        Bundle map = new Bundle();
        map.putString("lp_message", "Bonus");
        map.putString("notificationGroup", group);
        return map;
    }

    /** As a push receiver does: lets the handler group the builder, then posts it. */
    private Notification push(int id, String group) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push").setSmallIcon(R.drawable.notif_icon);
        ThreadIdHandler.HandleCreate(builder, context, payload(group), RenririoUnityActivity.class, R.drawable.notif_icon);
        manager.notify(id, builder.build());
        // A second build of the same builder, returned so group and deleteIntent can be inspected.
        return builder.build();
    }

    private Notification summary() {
        for (StatusBarNotification sbn : manager.getActiveNotifications()) {
            // Only the first active summary is returned. null means the group currently has none.
            if ((sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0) return sbn.getNotification();
        }
        return null;
    }

    @Test
    public void groupsPushesUnderOneSummaryAndTracesDismissal() {
        Notification first = push(1, "daily");
        assertEquals("daily", first.getGroup());
        // One child alone gets no summary.
        assertNull(summary());
        push(2, "daily");
        push(3, "daily");
        // Three children plus one summary make four active notifications.
        assertEquals(4, manager.getActiveNotifications().length);
        assertEquals("daily", summary().getGroup());
        assertEquals(R.drawable.notif_icon, summary().getSmallIcon().getResId());

        // The intent wrapped by a grouped push's deleteIntent is recognised. An intent with
        // another threadIdAction, or with no extras, is not.
        assertTrue(ThreadIdHandler.HandleCancel(context, shadowOf(first.deleteIntent).getSavedIntent()));
        assertFalse(ThreadIdHandler.HandleCancel(context, new Intent().putExtra("threadIdAction", "open")));
        assertFalse(ThreadIdHandler.HandleCancel(context, new Intent()));

        Notification ungrouped = push(4, null);
        assertNull(ungrouped.getGroup());
        // Without a group, no delete intent is attached.
        assertNull(ungrouped.deleteIntent);
    }

    @Test
    public void openAndDeleteRemoveLoneSummaryButOnlyDeleteMayPostOne() {
        push(1, "g");
        push(2, "g");
        // Cancelling both children leaves the summary posted by the second push alone in the tray.
        manager.cancel(1);
        manager.cancel(2);
        Intent open = new Intent().putExtra("notificationGroup", "g");
        ThreadIdHandler.HandleOpen(context, open);
        // HandleOpen removes the lone summary, leaving nothing active.
        assertEquals(0, manager.getActiveNotifications().length);

        push(3, "g");
        ThreadIdHandler.HandleOpen(context, open);
        // With one child left, HandleOpen does not post a summary.
        assertNull(summary());
        ThreadIdHandler.MessageDeleted(context, payload("g"));
        // MessageDeleted does post one while a child is active.
        assertNotNull(summary());
        manager.cancel(3);
        ThreadIdHandler.MessageDeleted(context, payload("g"));
        // Once the last child is gone, MessageDeleted removes the lone summary.
        assertEquals(0, manager.getActiveNotifications().length);
    }
}
