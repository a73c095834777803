/*
 * Checks how the message-template JS callback treats page messages. "closePopup" dismisses the
 * dialog without starting an activity, and any other text is opened with ACTION_VIEW. From the
 * application context the intent carries FLAG_ACTIVITY_NEW_TASK; after Leanplum's application
 * context is set to the activity, it does not.
 */
package com.leanplum.messagetemplates;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.leanplum.Leanplum;
import com.leanplum.messagetemplates.controllers.BaseController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsCallbackTest {
    @Test
    public void closePopupCancelsAndOtherTextOpensUrl() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseController dialog = new BaseController(activity);
        // Shown first, so isShowing turning false proves closePopup dismissed the dialog.
        dialog.show();

        new JsCallback(activity, dialog).notify("closePopup");
        assertFalse(dialog.isShowing());
        // Null proves closing started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        new JsCallback(app, dialog).notify("https://example.com/offer");
        // Started from the application context, the intent is recorded on the application's
        // shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/offer", opened.getDataString());
        // Masked so that only the NEW_TASK bit is compared and other flags may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        Leanplum.setApplicationContext(activity);
        new JsCallback(activity, dialog).notify("https://example.com/shop");
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
