/*
 * Checks that AppSetIdReceiver.getAppSetId hands the scope and id to the callback on the main
 * thread, and that setLogsEnabled controls logging under the "[AppSetId]" tag. Two requests are
 * made: with level 0 nothing is logged, and with level 2 exactly one entry is logged. Both
 * requests deliver scope 1 with the client's id.
 */
package com.renririo.appsetid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.appset.AppSetIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSetIdReceiverTest {
    @Test
    public void executesWithScopeAndIdOnMainThread() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> got = new ArrayList<>();
        IResultCallback callback = (scope, id) -> {
            // Fails the test if the result is delivered off the main thread.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            got.add(scope + " " + id);
        };

        AppSetIdReceiver.setLogsEnabled(0);
        AppSetIdReceiver.getAppSetId(context, callback);
        // The result is delivered only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("[AppSetId]").isEmpty());

        AppSetIdReceiver.setLogsEnabled(2);
        AppSetIdReceiver.getAppSetId(context, callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("1 " + AppSetIdClient.appSetId, "1 " + AppSetIdClient.appSetId), got);
        assertEquals(1, ShadowLog.getLogsForTag("[AppSetId]").size());
    }
}
