/*
 * Checks that the HMS message service passes its token and message to LeanplumHmsHandler, which
 * records the application context each time.
 */
package com.leanplum;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.push.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeanplumHmsMessageServiceTest {
    @Test
    public void createTokenAndMessageReachHandlerWithApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        // The handler's recording lists are static and outlive a single test, so they are cleared
        // first.
        LeanplumHmsHandler.contexts.clear();
        LeanplumHmsHandler.receivedTokens.clear();
        LeanplumHmsHandler.receivedMessages.clear();

        LeanplumHmsMessageService service = Robolectric.buildService(LeanplumHmsMessageService.class).create().get();
        RemoteMessage message = new RemoteMessage(new Bundle());
        service.onNewToken("hms-token");
        service.onMessageReceived(message);

        // Three entries are expected, one for each of create, onNewToken and onMessageReceived,
        // and each is the application rather than the service.
        assertEquals(asList((Context) app, app, app), LeanplumHmsHandler.contexts);
        assertEquals(asList("hms-token"), LeanplumHmsHandler.receivedTokens);
        assertEquals(asList(message), LeanplumHmsHandler.receivedMessages);
    }
}
