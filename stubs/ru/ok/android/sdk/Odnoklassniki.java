// Stand-in for the Odnoklassniki (OK.ru) Android SDK (no served version has the API this code calls;
// sign-in and the API need OK's servers): a sign-in service that keeps an access token in the app's
// preferences, grants one without asking anything, and answers API requests from a small social
// graph that a test or run fills in.
package ru.ok.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Odnoklassniki {
    /** The social graph: the signed-in user's uid, users by uid (JSON with "uid" and their fields),
     *  friends' uids by uid, and the uids of users who use the app. */
    public static volatile String currentUid;
    public static final Map<String, JSONObject> users = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    public static final Map<String, List<String>> friends = Collections.synchronizedMap(new HashMap<String, List<String>>());
    public static final Set<String> appUsers = Collections.synchronizedSet(new HashSet<String>());
    /** While true, the current token is expired: every request answers {"error_code":102}. */
    public static volatile boolean tokenExpired;
    /** The permissions of the last authorization request. */
    public static volatile String[] requestedPermissions;
    /** Each app invite sent, as {uids, text}. */
    public static final List<String[]> invites = Collections.synchronizedList(new ArrayList<String[]>());

    private static final String TOKEN_KEY = "access_token";
    private final SharedPreferences prefs;
    private OkTokenRequestListener listener;

    private Odnoklassniki(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ok_android_sdk", Context.MODE_PRIVATE);
    }

    public static Odnoklassniki createInstance(Context context, String appId, String appSecret, String appKey) {
        return new Odnoklassniki(context);
    }

    public void setTokenRequestListener(OkTokenRequestListener listener) {
        this.listener = listener;
    }

    public void removeTokenRequestListener() {
        listener = null;
    }

    public boolean hasAccessToken() {
        return prefs.getString(TOKEN_KEY, null) != null;
    }

    public void requestAuthorization(Context context, boolean useWebAuthorization, String... permissions) {
        requestedPermissions = permissions;
        grantToken();
    }

    /** Grants a new token in place of the one held; without one there is nothing to refresh. */
    public void refreshToken(Context context) {
        if (hasAccessToken())
            grantToken();
        else if (listener != null)
            listener.onError();
    }

    public void clearTokens(Context context) {
        prefs.edit().remove(TOKEN_KEY).commit();
    }

    private void grantToken() {
        String token = UUID.randomUUID().toString();
        prefs.edit().putString(TOKEN_KEY, token).commit();
        tokenExpired = false;
        if (listener != null)
            listener.onSuccess(token);
    }

    /** Answers an OK API method as the server's JSON text. */
    public String request(String method, Map<String, String> params, String httpMethod) throws IOException {
        if (!hasAccessToken() || tokenExpired)
            return "{\"error_code\":102,\"error_msg\":\"PARAM_SESSION_EXPIRED\"}";
        List<String> myFriends = friends.containsKey(currentUid) ? friends.get(currentUid) : new ArrayList<String>();
        switch (method) {
            case "users.getCurrentUser":
                JSONObject me = users.get(currentUid);
                return me != null ? me.toString() : "{\"error_code\":100,\"error_msg\":\"PARAM : uid\"}";
            case "users.getInfo":
                JSONArray found = new JSONArray();
                for (String uid : params.get("uids").split(","))
                    if (users.containsKey(uid.trim()))
                        found.put(users.get(uid.trim()));
                return found.toString();
            case "friends.get":
                return new JSONArray(myFriends).toString();
            case "friends.getAppUsers":
                JSONArray uids = new JSONArray();
                for (String uid : myFriends)
                    if (appUsers.contains(uid))
                        uids.put(uid);
                return "{\"uids\":" + uids + "}";
            case "friends.appInvite":
                invites.add(new String[] {params.get("uids"), params.get("text")});
                return "true";
            default:
                return "{\"error_code\":3,\"error_msg\":\"METHOD : " + method + "\"}";
        }
    }
}
