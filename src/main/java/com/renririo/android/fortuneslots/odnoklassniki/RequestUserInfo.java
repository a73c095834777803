package com.renririo.android.fortuneslots.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the OK API for the users whose ids are given as one comma-separated string, and hands the
 * reply to RenririoUnityOK.userInfoReceived.
 */
public class RequestUserInfo extends AsyncTask<String, Void, String> {
    // Taken when the task is made, so the reply reaches the instance that asked for it.
    private final RenririoUnityOK unityOK = RenririoUnityOK.getInstance();

    @Override
    protected String doInBackground(String... params) {
        try {
            Map<String, String> query = new HashMap<>();
            query.put("uids", params[0]);
            query.put("fields", RequestPlayerInfo.USER_FIELDS);
            return unityOK.okInstance.request("users.getInfo", query, RenririoUnityOK.HTTP_METHOD_GET);
        } catch (IOException e) {
            Log.e("RENRIRIO", "RequestUserInfo failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (response != null)
            unityOK.userInfoReceived(response);
    }
}
