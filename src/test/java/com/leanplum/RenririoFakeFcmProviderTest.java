/*
 * Checks that each push provider type stores its registration id under its own preferences key and
 * passes it on to Leanplum.
 */
package com.leanplum;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenririoFakeFcmProviderTest {
    @Test
    public void idIsStoredPerTypeAndHandedToLeanplum() {
        // Leanplum's recording state is static, so it is cleared before the calls are counted.
        Leanplum.registrationIds.clear();
        Leanplum.receivedTokens.clear();

        new RenririoFakeFcmProvider(PushProviderType.FCM).setRegistrationId("fcm-id");
        // No id is set for HMS before the update; the asserts below expect a single space to be
        // stored and passed on for it.
        new RenririoFakeFcmProvider(PushProviderType.HMS).updateRegistrationId();

        SharedPreferences stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences(LeanplumCloudMessagingProvider.PREFERENCES_NAME, Context.MODE_PRIVATE);
        assertEquals("fcm-id", stored.getString("registration_id", null));
        assertEquals(" ", stored.getString("hms_registration_id", null));
        assertEquals("fcm-id", Leanplum.registrationIds.get(PushProviderType.FCM));
        assertEquals(" ", Leanplum.registrationIds.get(PushProviderType.HMS));
        // The tokens are listed in call order: FCM first, then HMS.
        assertEquals(asList("fcm-id", " "), Leanplum.receivedTokens);
    }
}
