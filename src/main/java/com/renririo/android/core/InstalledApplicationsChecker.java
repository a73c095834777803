/*
 * Reports which of the given package names are installed, as a JSON-style array of true/false in
 * input order. It scans the installed package list once for each requested name.
 */
package com.renririo.android.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class InstalledApplicationsChecker {

    /**
     * Returns "[true]" or "[false]", or "" when the check fails.
     */
    public static String NativeCheckAppInstalled(String packageName){
        String res = NativeCheckAppListInstalled(new String[] {packageName});
        return res == null ? "" : res;
    }

    public static String NativeCheckAppListInstalled(String[] packageNames){

        // A null or empty list returns null instead of "[]".
        if(packageNames == null || packageNames.length==0)
            return null;

        try{

            boolean[] array = new boolean[packageNames.length];
            Context c = UnityPlayer.currentActivity;
            final PackageManager pm = c.getPackageManager();
            final List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            if(packageInfos == null){
                //return array with all false
            }else{
                for(int i = 0; i < packageNames.length; i++)
                {
                    for(PackageInfo pi : packageInfos)
                    {
                        String packageName = pi.packageName;
                        // Only an exact name match counts; matching stops at the first hit for
                        // each requested name.
                        if(packageName.equals(packageNames[i]))
                        {
                            array[i] = true;
                            break;
                        }
                    }
                }
            }

            String jsonArray = ConvertBoolArrayToJsonString(array);
            Log.i("Application installed", " installedApps: " + jsonArray);
            return  jsonArray;

        }catch(Exception e)
        {
            Log.e("Application installed", e.getStackTrace().toString() + "  " + e.getMessage());
            Log.e("Application installed", " return null !!!!");
            return null;
        }
    }

    /**
     * Example: {true, false} becomes "[true,false]"; an empty array becomes "[]".
     */
    private static String ConvertBoolArrayToJsonString(boolean[] array){
        String res = "[";
        for(int i =0; i < array.length; i++){
            res += (i != 0 ? "," : "") + String.valueOf(array[i]).toLowerCase();
        }
        res +=  "]";
        return  res;
    }
}
