/*
 * Wraps ADM push messaging as a singleton created on first use; the constructor records whether
 * the ADM class is present and the device supports it. unregister, isRegistered and
 * getRegistrationId return early or with defaults when it is not. register starts registration
 * when no ID is held yet. The static sendMessage forwards text to Unity using the receiver name
 * the singleton holds.
 */
package com.renririo.amazon.push;

import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.renririo.android.fortuneslots.push.RenririoGCM;
import com.unity3d.player.UnityPlayer;

public class RenririoADM {
    private static RenririoADM _instance;
    public static final String TAG = "MADM";
    /**
     * Guards every ADM call except register; false when the ADM class is missing or isSupported
     * reports false.
     */
    private boolean ADMAvailable;
    private ADM adm;

    public RenririoADM()
    {
        Log.v(TAG,"ADM constructor");
        ADMAvailable = false;
        // Tracks how far initialization got, reported if it fails
        int lineNo = 1;
        try
        {
            // A missing ADM library raises ClassNotFoundException here, caught below before
            // ADMAvailable is set to true.
            Class.forName("com.amazon.device.messaging.ADM");
            lineNo++;
            ADMAvailable = true;
            lineNo++;
            // Uses Unity's current activity as the context, so the instance must be created once
            // that activity exists.
            adm = new ADM(UnityPlayer.currentActivity);
            lineNo++;
            if(adm.isSupported() == false)
            {
                lineNo++;
                ADMAvailable = false;
                Log.v(TAG,"ADM not supported");
            }
        }
        catch (Exception e)
        {
            Log.w(TAG,"ADM not avaible " + e.getMessage() + ", line: " + lineNo);
        }
    }

    /**
     * Empty until setReceiverName runs; messages sent before that go to an object with an empty
     * name.
     */
    private String receiverName = "";

    public void setReceiverName(String name)
    {
        receiverName = name;
    }

    public static RenririoADM getInstance()
    {
        if(_instance == null)
        {
            _instance = new RenririoADM();
        }
        return _instance;
    }

    /**
     * Messages are dropped while RenririoGCM.APP_ACTIVE is false. setReceiverName must run first,
     * since it names the Unity object that receives them.
     */
    public static void sendMessage(String action, String str)
    {
        if (RenririoGCM.APP_ACTIVE)
        {
            try
            {
                UnityPlayer.UnitySendMessage(RenririoADM.getInstance().receiverName, action, str);
            }
            catch (Exception e)
            {
                Log.v(TAG,"Exception sending message: "+ e.getStackTrace());
            }
        }
        else
        {
            Log.v(TAG,"App not active - ignoring message in Unity");
        }
    }

    public void register()
    {
        try
        {
            Log.v(TAG,"register ADM");
            // Registration is skipped when an ID is already held, and any exception is only
            // logged.
            if(isRegistered() == false)
            {
                adm.startRegister();
            }
        }
        catch (Exception e)
        {
            Log.v(TAG,"error: "+e.toString());
        }
    }

    public void unregister()
    {
        if(!ADMAvailable)
        {
            return;
        }

        adm.startUnregister();
    }

    public boolean isRegistered()
    {
        if(!ADMAvailable)
        {
            return false;
        }
        String registrationId = adm.getRegistrationId();
        // Registered means ADM returned a non-null registration ID.
        return registrationId != null;
    }

    public String getRegistrationId() {
        if(!ADMAvailable)
        {
            return null;
        }
        return adm.getRegistrationId();
    }
}
