package com.renririo.android.fortuneslots.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

/**
 * Asks the OK API which of the user's friends use this app and hands the reply to
 * RenririoUnityOK.appFriendsListReceived.
 */
public class RequestAppFriendList extends AsyncTask<Void, Void, String> {
    // Taken when the task is made, so the reply reaches the instance that asked for it.
    private final RenririoUnityOK unityOK = RenririoUnityOK.getInstance();

    @Override
    protected String doInBackground(Void... params) {
        try {
            return unityOK.okInstance.request("friends.getAppUsers", null, RenririoUnityOK.HTTP_METHOD_GET);
        } catch (IOException e) {
            Log.e("RENRIRIO", "RequestAppFriendList failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (response != null)
            unityOK.appFriendsListReceived(response);
    }
}
