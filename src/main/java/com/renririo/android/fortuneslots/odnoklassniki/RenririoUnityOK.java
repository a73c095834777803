/*
 * Bridges Unity to the Odnoklassniki SDK through one shared instance: Unity calls its public
 * methods, and each outcome goes back as a string to the Unity object named in init, through the
 * method "ReceiverFromIOS". init has to run first, because it creates okInstance and stores that
 * receiver name. API calls run in request objects started with execute(), and the *Received
 * methods turn raw reply strings into JSON messages for Unity. The token listener callbacks
 * request player info on success and report an error or a cancel as a failed login.
 */
package com.renririo.android.fortuneslots.odnoklassniki;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkTokenRequestListener;

public class RenririoUnityOK implements OkTokenRequestListener {
    
    private static RenririoUnityOK _instance;
    /**
     * Lazily creates the shared instance; after disposeInstance the next call builds a fresh one,
     * which needs init again before okInstance can be used.
     */
    public static RenririoUnityOK getInstance()
    {
    if (_instance == null)
        _instance = new RenririoUnityOK();
    return _instance;
    }
    
    /**
     * Static, so it is shared by every instance and set only by init; every reply to Unity is
     * addressed to it.
     */
    private static String unityReceiverObjectName;
    public static void SendUnityMessage(String message) {
        UnityPlayer.UnitySendMessage(unityReceiverObjectName, "ReceiverFromIOS", message );
    }
    
    //INTERFACE
    public static String HTTP_METHOD_GET = "GET";
    
    //vars
    private Boolean waitForInit = false;
    private Boolean wasInitiated = false;
    private Boolean updatingToken = false;
    public Odnoklassniki okInstance;
    /**
     * Holds the full friend list between the two friend requests; appFriendsListReceived reads it,
     * so fullFriendListReceived must run first.
     */
    private String cachedFullFriendsJSONString;
    
    public void init(String unityObjectName) {
        unityReceiverObjectName = unityObjectName;
        
        okInstance =
        Odnoklassniki.createInstance(UnityPlayer.currentActivity, "YOUR_OK_APP_ID", "YOUR_OK_APP_SECRET", "YOUR_OK_APP_KEY");
        okInstance.setTokenRequestListener(this);
        
        // With a stored token, init is not reported yet: playerInfoReceived sends "init:<uid>"
        // once the player reply arrives. Without a token, Unity gets "initSuccess" at once.
        if (authorized()) {
            waitForInit = true;
            requestPlayerInfo();
        }
        else {
            wasInitiated = true;
            SendUnityMessage("initSuccess");
        }
    }
    
    /**
     * Returns true when the caller should stop handling the reply. Code 102 starts a token refresh
     * and sets updatingToken, and an unreadable error_code also returns true. Any other code, such
     * as 100, returns false, so the reply is still processed.
     */
    public boolean processErrorCodes(JSONObject obj, String source) {
        if (obj.has("error_code")) {
            try {
                int code = obj.getInt("error_code");
                if (code == 102) {
                    updatingToken = true;
                    Log.v("RENRIRIO", "Detected expired token. Refreshing");
                    okInstance.refreshToken(UnityPlayer.currentActivity);
                    return true;
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }
    
    public boolean authorized() {
        return (okInstance.hasAccessToken());
    }
    
    public void authorize()
    {
        Log.v("RENRIRIO", "requesting authorization");
        okInstance.requestAuthorization(UnityPlayer.currentActivity, false, new String[] {"VALUABLE_ACCESS;APP_INVITE"});
    }
    
    public void logout()
    {
        Log.v("RENRIRIO", "Try to logout, clear tokens");
        okInstance.clearTokens(UnityPlayer.currentActivity);
    }
    public void requestUserInfo(String uidsString) {
        new RequestUserInfo().execute(uidsString);
    }
    public void requestFriends() {
        new RequestFullFriendList().execute();
    }
    
    public void inviteFriends(String uidsString, String reason) {
        Log.v("RENRIRIO", "Invite request: [" + uidsString + "], text = " + reason);
        new RequestInviteFriends().execute(uidsString, reason);
    }
    public void fullFriendListReceived(String friendsJSON){
        Log.v("RENRIRIO", "Got full friends list, requesting AppUsers");
        cachedFullFriendsJSONString = friendsJSON;
        new RequestAppFriendList().execute();
    }
    public void appFriendsListReceived(String usersJSON) {
        try {
            Log.v("RENRIRIO", "pack and send to Unity friendsLists");
            // Builds {"replyOn":"friends","friends":[full list],"appFriends":[uids]}; on a parse
            // error only the stack trace is printed and Unity receives no reply.
            JSONArray fullFriendsJSONArray = new JSONArray(cachedFullFriendsJSONString);
            JSONObject jsonObject = new JSONObject(usersJSON);
            JSONArray appFriendsJSONArray = jsonObject.getJSONArray("uids");
            
            Log.v("RENRIRIO", "App/Total: " + appFriendsJSONArray.length() + "/" + fullFriendsJSONArray.length());
            JSONObject rootObject = new JSONObject();
            
            rootObject.put("replyOn", "friends");
            
            rootObject.put("friends", fullFriendsJSONArray);
            rootObject.put("appFriends", appFriendsJSONArray);
            
            SendUnityMessage(rootObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void requestPlayerInfo() {
        new RequestPlayerInfo().execute();
    }
    //RESPONSES
    public void userInfoReceived(String rawResponse) {
        try {
            Log.v("RENRIRIO", "userInfoReply raw: " + rawResponse);
            // The reply must be a JSON array; anything else fails here and nothing is sent to
            // Unity.
            JSONArray response = new JSONArray(rawResponse);
            JSONObject rootObject = new JSONObject();
            rootObject.put("replyOn", "userInfo");
            rootObject.put("users", response);
            SendUnityMessage(rootObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void playerInfoReceived(String rawResponse){
        try {
            Log.v("RENRIRIO", "playerInfo reply: " + rawResponse);
            JSONObject response = new JSONObject(rawResponse);
            // After a 102 refresh, onSuccess requests player info again, so this reply is dropped
            // rather than retried here.
            if (processErrorCodes(response, "")) {
                Log.v("RENRIRIO", "Has error codes, stop process response");
                return;
            }
            if (response.has("uid")) {
                if (waitForInit)
                {
                    // waitForInit is true only when init found a stored token, and it is cleared
                    // right after, so this message goes out once per such init.
                    SendUnityMessage("init:" + response.getString("uid"));
                    wasInitiated = true;
                    waitForInit = false;
                }
                JSONObject rootObject = new JSONObject();
                rootObject.put("replyOn", "login");
                rootObject.put("success", "true");
                //sanitize data
                JSONObject userData = new JSONObject();
                
                // getString throws if any of these fields is missing, which skips the login reply;
                // the init message above has already been sent by then.
                userData.put("user_id", response.getString("uid"));
                userData.put("first_name", response.getString("first_name"));
                userData.put("last_name", response.getString("last_name"));
                userData.put("pic_url", response.getString("pic_5"));
                userData.put("gender", response.getString("gender"));
                
                rootObject.put("user", userData);
                
                SendUnityMessage(rootObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    //Response Listener's
    
    @Override
    public void onSuccess(String access_token) {
        Log.v("RENRIRIO", "Token success");
        if (updatingToken == true) {
            updatingToken = false;
        }
        // Runs after both a new login and a token refresh, so each success produces a fresh player
        // info request.
        requestPlayerInfo();
    }
    
    @Override
    public void onError() {
        Log.v("RENRIRIO", "Token error");
        SendUnityMessage("{replyOn:login, success:false, canceled:false}");
    }
    
    @Override
    public void onCancel() {
        Log.v("RENRIRIO", "Token cancel");
        SendUnityMessage("{replyOn:login, success:false, canceled:true}");
    }
    
    public void disposeInstance() {
        // Only the singleton reference is cleared; this object keeps its okInstance, but
        // getInstance will no longer return it.
        okInstance.removeTokenRequestListener();
        _instance = null;
    }
}
