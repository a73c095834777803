package com.renririo.android.fortuneslots.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends an app invite through the OK API: params are the comma-separated uids and the invite text.
 * RenririoUnityOK takes no invite reply, so it is only logged.
 */
public class RequestInviteFriends extends AsyncTask<String, Void, String> {
    // Taken when the task is made, so the reply reaches the instance that asked for it.
    private final RenririoUnityOK unityOK = RenririoUnityOK.getInstance();

    @Override
    protected String doInBackground(String... params) {
        try {
            Map<String, String> query = new HashMap<>();
            query.put("uids", params[0]);
            query.put("text", params[1]);
            return unityOK.okInstance.request("friends.appInvite", query, RenririoUnityOK.HTTP_METHOD_GET);
        } catch (IOException e) {
            Log.e("RENRIRIO", "RequestInviteFriends failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        Log.v("RENRIRIO", "Invite reply: " + response);
    }
}
