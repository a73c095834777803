/*
 * Forwards the Unity activity's lifecycle callbacks to AdsManager and to the push and local
 * notification readers, passing UnityPlayer.currentActivity wherever an activity is needed.
 * onCreate and onNewIntent hand an intent to RenririoGCM and LocalNotification so that a
 * notification which opened or resumed the app is picked up. onResume re-reads the current intent
 * for LocalNotification. Every callback catches Exception and only logs it, so a failure here
 * never reaches the host activity.
 */
package com.renririo.android.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renririo.android.fortuneslots.push.RenririoGCM;
import com.renririo.lib.localpush.LocalNotification;
import com.renririo.platformutils.ActivityDelegateListener;
import com.unity3d.player.UnityPlayer;

public class RenririoActivityDelegateListener implements ActivityDelegateListener {
    public static final String TAG = "RenririoActivityDelegate";
    public void onCreate(Bundle savedInstanceState) {
        try
        {
            Log.v(TAG, "Overrided RenririoActivityDelegateListener >>> STARTING INPUT POINT!");

            // Set before any focus event arrives so pushes reach Unity from the start;
            // onWindowFocusChanged overrides it once focus is known.
            RenririoGCM.APP_ACTIVE = true;

            // Stores a CRM message carried by the launch intent for Unity to fetch with
            // getLaunchNotification, and clears the app's shown notifications.
            RenririoGCM.readLaunchNotification(UnityPlayer.currentActivity.getIntent(), UnityPlayer.currentActivity);

            //Handle CRM notification on startup from push notification
            LocalNotification.readLaunchNotification(UnityPlayer.currentActivity.getIntent());

            // All steps share one try, so if a notification reader throws, the ads manager is
            // never created.
            AdsManager.Create(UnityPlayer.currentActivity);
        }
        catch (Exception exception)
        {
            Log.d(TAG, String.format("onCreate failed due to error %s", exception.getMessage()));
        }
    }

    public void onPause() {
        try
        {
            AdsManager.onPause(UnityPlayer.currentActivity);
        }
        catch (Exception exception)
        {
            Log.d(TAG, String.format("onPause failed due to error %s", exception.getMessage()));
        }
    }

    public void onResume() {
        try
        {
            //Handle CRM notification on startup from push notification
            LocalNotification.readLaunchNotification(UnityPlayer.currentActivity.getIntent());
            // A failure in LocalNotification skips AdsManager.onResume, because both share one
            // try.
            AdsManager.onResume(UnityPlayer.currentActivity);
        }
        catch (Exception exception)
        {
            Log.d(TAG, String.format("onResume failed due to error %s", exception.getMessage()));
        }
    }

    public void onNewIntent(Intent intent) {
        try
        {
            Log.v("MGCM", "Processing new Intent");
            // Uses the delivered intent, because getIntent on the activity still returns the one
            // that first started it unless it is replaced with setIntent.
            RenririoGCM.readLaunchNotification(intent, UnityPlayer.currentActivity);

            //Handle CRM notification on pushNotification when the app is running in background
            LocalNotification.readLaunchNotification(intent);
        }
        catch (Exception exception)
        {
            Log.d(TAG, String.format("onNewIntent failed due to error %s", exception.getMessage()));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try
        {
            Log.v(TAG, "Focus changed: " + hasFocus);
            // The app counts as active only while its window has focus. Without focus,
            // RenririoGCM.sendMessage drops messages and pushes are shown as notifications instead.
            RenririoGCM.APP_ACTIVE = hasFocus;
        }
        catch (Exception exception)
        {
            Log.d(TAG, String.format("onWindowFocusChanged failed due to error %s", exception.getMessage()));
        }
    }


    @Override
    public void onStart() {
        try
        {
            AdsManager.onStart(UnityPlayer.currentActivity);
        }
        catch (Exception exception)
        {
            Log.w(TAG, String.format("onStart failed due to error %s", exception.getMessage()));
        }
    }

    @Override
    public void onStop() {
        try
        {
            AdsManager.onStop(UnityPlayer.currentActivity);
        }
        catch (Exception exception)
        {
            // This Log.d overload takes the exception as a Throwable, so its stack trace goes to
            // the log.
            Log.d(TAG, "onStop failed due to error %s", exception);
            try
            {
                // onStop is retried once; a second failure is only logged.
                AdsManager.onStop(UnityPlayer.currentActivity);
            }
            catch (Exception retryException)
            {
                Log.d(TAG, String.format("onStop retry failed due to error %s", retryException.getMessage()));
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            AdsManager.onDestroy(UnityPlayer.currentActivity);
        }
        catch (Exception exception)
        {
            Log.d(TAG, String.format("onDestroy failed due to error %s", exception.getMessage()));
        }
    }

    @Override
    public void onBackPressed() {
        try
        {
            AdsManager.onBackPressed(UnityPlayer.currentActivity);
        }
        catch (Exception exception)
        {
            Log.d(TAG, String.format("onBackPressed failed due to error %s", exception.getMessage()));
        }
    }


}
