package com.renririo.android.fortuneslots.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;

/**
 * Asks the OK API for the signed-in user and hands the reply to RenririoUnityOK.playerInfoReceived.
 */
public class RequestPlayerInfo extends AsyncTask<Void, Void, String> {
    /** Fields asked for each user: the ones RenririoUnityOK reads. */
    static final String USER_FIELDS = "uid,first_name,last_name,pic_5,gender";

    // Taken when the task is made, so the reply reaches the instance that asked for it.
    private final RenririoUnityOK unityOK = RenririoUnityOK.getInstance();

    @Override
    protected String doInBackground(Void... params) {
        try {
            return unityOK.okInstance.request("users.getCurrentUser", Collections.singletonMap("fields", USER_FIELDS), RenririoUnityOK.HTTP_METHOD_GET);
        } catch (IOException e) {
            Log.e("RENRIRIO", "RequestPlayerInfo failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (response != null)
            unityOK.playerInfoReceived(response);
    }
}
