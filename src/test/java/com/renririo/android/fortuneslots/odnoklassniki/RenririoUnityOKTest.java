/*
 * Drives the Odnoklassniki plug-in's singleton through its public calls and checks the JSON
 * strings it sends to Unity's "OK" object. setUp seeds the static Odnoklassniki state that the
 * plug-in answers from: current uid 11, three users, the friends of 11, the app users and the
 * token flag. AsyncTask bodies run inline, but their replies are posted to the main looper, so
 * unity() idles the looper before it reads the sent messages. Both tests end with disposeInstance,
 * so the next getInstance call builds a fresh object.
 */
package com.renririo.android.fortuneslots.odnoklassniki;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.ok.android.sdk.Odnoklassniki;

@RunWith(RobolectricTestRunner.class)
public class RenririoUnityOKTest {
    @Before
    public void setUp() throws Exception {
        // Running task bodies on the calling thread keeps their order fixed; only the posted
        // replies wait for the looper idle in unity().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        // sentMessages is static and keeps its contents from earlier tests, so it is emptied here.
        UnityPlayer.sentMessages.clear();
        Odnoklassniki.currentUid = "11";
        // Each entry is "uid:name": substring(0, 2) takes the two-digit uid and substring(3) skips
        // the colon, so "22:Olga" gives uid 22 and first_name Olga.
        for (String u : new String[] {"11:Ivan", "22:Olga", "33:Petr"})
            Odnoklassniki.users.put(u.substring(0, 2), new JSONObject().put("uid", u.substring(0, 2))
                    .put("first_name", u.substring(3)).put("last_name", "K").put("pic_5", "p.jpg").put("gender", "male"));
        Odnoklassniki.friends.put("11", List.of("22", "33"));
        Odnoklassniki.appUsers.add("33");
        Odnoklassniki.tokenExpired = false;
    }

    /** Runs the request tasks' replies; returns what Unity's object got since the last call. */
    private static List<String> unity() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> got = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages) {
            // Every message must target object OK and method ReceiverFromIOS, so only the payload
            // is returned.
            assertEquals("OK.ReceiverFromIOS", m[0] + "." + m[1]);
            got.add(m[2]);
        }
        // Clearing the list means each call returns only the replies sent since the previous call.
        UnityPlayer.sentMessages.clear();
        return got;
    }

    /**
     * The expected login reply is built from seeded user 11, with its pic_5 value reported as
     * pic_url.
     */
    private static final String LOGIN = "{\"replyOn\":\"login\",\"success\":\"true\",\"user\":"
            + "{\"user_id\":\"11\",\"first_name\":\"Ivan\",\"last_name\":\"K\",\"pic_url\":\"p.jpg\",\"gender\":\"male\"}}";

    @Test
    public void authorizeThenUserInfoFriendsInviteLogout() throws Exception {
        RenririoUnityOK ok = RenririoUnityOK.getInstance();
        ok.init("OK");
        assertEquals(List.of("initSuccess"), unity());
        ok.authorize();
        assertEquals(List.of(LOGIN), unity());
        // Both permissions are requested as one string joined by a semicolon.
        assertArrayEquals(new String[] {"VALUABLE_ACCESS;APP_INVITE"}, Odnoklassniki.requestedPermissions);

        // Uid 99 is not seeded, so only Olga comes back; the length check shows that unknown ids
        // are dropped rather than reported.
        ok.requestUserInfo("22,99");
        JSONObject info = new JSONObject(unity().get(0));
        assertEquals("userInfo", info.getString("replyOn"));
        assertEquals("Olga", info.getJSONArray("users").getJSONObject(0).getString("first_name"));
        assertEquals(1, info.getJSONArray("users").length());

        ok.requestFriends();
        // friends lists every friend of uid 11, while appFriends keeps only those that are also in
        // appUsers, which here is 33.
        assertEquals(List.of("{\"replyOn\":\"friends\",\"friends\":[\"22\",\"33\"],\"appFriends\":[\"33\"]}"), unity());

        ok.inviteFriends("22", "Spin with me");
        // This call only drains the replies; the invite itself is checked through the last entry
        // recorded in Odnoklassniki.invites.
        unity();
        assertArrayEquals(new String[] {"22", "Spin with me"}, Odnoklassniki.invites.get(Odnoklassniki.invites.size() - 1));

        ok.logout();
        assertFalse(ok.authorized());
        ok.disposeInstance();
        assertNotSame(ok, RenririoUnityOK.getInstance());
    }

    @Test
    public void initWithExpiredTokenRefreshesItAndLogsIn() {
        RenririoUnityOK first = RenririoUnityOK.getInstance();
        first.init("OK");
        first.authorize();
        unity();
        first.disposeInstance();

        // With the token expired, a fresh init reports "init:" plus the current uid, then sends
        // the login reply, and clears the flag.
        Odnoklassniki.tokenExpired = true;
        RenririoUnityOK.getInstance().init("OK");
        assertEquals(List.of("init:11", LOGIN), unity());
        assertFalse(Odnoklassniki.tokenExpired);
        RenririoUnityOK.getInstance().disposeInstance();
    }
}
