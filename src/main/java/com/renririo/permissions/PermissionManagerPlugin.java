/*
 * A headless fragment attached to Unity's current activity checks and requests runtime permissions
 * and reports the results as JSON through a callback. Init creates the shared instance, stores the
 * callback and adds the fragment. RequestPermissions turns a JSON array of permission names into a
 * request. The framework's result comes back to onRequestPermissionsResult, which builds an array
 * of {"Id", "Allowed"} objects and passes it to the callback. CheckPermission and CheckPushEnabled
 * call getActivity(), so they need the fragment already attached.
 */
package com.renririo.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;

public class PermissionManagerPlugin extends Fragment {

    public static final String TAG = "PermissionManagerPlugin_Fragment";
    /**
     * Replaced on every Init call; an earlier fragment stays added under the same tag.
     */
    public static PermissionManagerPlugin Instance;
    private JsonCallback permissionsCallback;

    public static PermissionManagerPlugin Init(JsonCallback callback)
    {
        Instance = new PermissionManagerPlugin();
        Instance.permissionsCallback = callback;
        Activity currentActivity = UnityPlayer.currentActivity;
        // Without a current activity the instance is returned unattached, and methods using
        // getActivity() cannot work on it.
        if (currentActivity != null)
        {
            FragmentManager fragmentManager = currentActivity.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(Instance, TAG);
            fragmentTransaction.commit();
        }
        return Instance;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Retains the fragment across activity recreation so the stored callback survives
        // configuration changes.
        setRetainInstance(true);
    }

    public boolean CheckPermission(String permission)
    {
        boolean result = ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
        return result;
    }

    public static boolean CheckNeedAskPermissions()
    {
        return true;
    }

    /**
     * Requests are sent and results matched only by this code, 0.
     */
    private final int PERMISSION_REQUEST_CODE = 0;

    public void RequestPermissions(String permissionsJson)
    {
        String[] permissions = JsonToStringArray(permissionsJson);
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    public static String[] JsonToStringArray(String permissionsJson)
    {
        JSONArray permissionsJsonArray = null;

        try
        {
            // Invalid JSON prints a stack trace and makes this method return null.
            permissionsJsonArray = new JSONArray(permissionsJson);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        String[] permissions = null;
        if (permissionsJsonArray != null)
        {
            permissions = new String[permissionsJsonArray.length()];
            for (int i = 0, permissionsCount = permissionsJsonArray.length(); i < permissionsCount; i++)
            {
                permissions[i] = permissionsJsonArray.optString(i);
            }
        }
        return permissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE)
        {
            // An empty result array, as when the request is interrupted, produces no callback.
            if (grantResults.length == 0)
                return;

            if (permissionsCallback != null)
            {
                String result = ConvertPermissionResultToJson(permissions, grantResults);
                permissionsCallback.Call(result);
            }
        }
    }

    private String ConvertPermissionResultToJson(String[] permissions, int[] grantResults)
    {
        PermissionResult[] permissionResult = new PermissionResult[permissions.length];
        for (int i = 0, permissionsCount = permissions.length; i < permissionsCount; i++)
        {
            // Grant results are paired with permission names by index, e.g.
            // ["android.permission.CAMERA"] with [PERMISSION_GRANTED] gives
            // [{"Id":"android.permission.CAMERA","Allowed":true}].
            boolean permissionWasAllowed = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            permissionResult[i] = new PermissionResult(permissions[i], permissionWasAllowed);
        }
        return ConvertToJSONString(permissionResult);
    }
    private String ConvertToJSONString(PermissionResult[] permissionResult)
    {
        JSONArray array = new JSONArray();
        for (PermissionResult result : permissionResult)
        {
            array.put(result.ToJsonObject());
        }
        return array.toString();
    }

    public boolean CheckPushEnabled()
    {
        Context context = getActivity().getApplicationContext();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Reports whether notifications are enabled for the whole app, not for a single channel.
        return notificationManagerCompat.areNotificationsEnabled();
    }

}
