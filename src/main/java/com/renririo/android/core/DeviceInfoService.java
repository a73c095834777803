/*
 * Collects device identifiers and app details, mostly for Unity, from a singleton bound to
 * UnityPlayer.currentActivity at construction. The constructor starts a background thread that
 * reads the Google advertising ID and reads the Huawei OAID on the calling thread. getIDFA and the
 * Huawei getters return those cached values, with "" or false until a fetch succeeds. The other
 * getters query the system on each call and return placeholders such as "NULL", "Null", "", "0" or
 * -1 when a lookup fails.
 */
package com.renririo.android.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adjust.sdk.Logger;
import com.adjust.sdk.oaid.AdjustOaid;
import com.adjust.sdk.oaid.Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Map;

public class DeviceInfoService
{
    private static DeviceInfoService _instance;

    private Activity mActivity = null;

    /**
     * Written by the thread started in getIdThread; stays null, so getIDFA returns "", until that
     * thread succeeds.
     */
    private String mIDFA = null;

    /**
     * Holds isLimitAdTrackingEnabled, so true means the user limited ad tracking, not that an ID
     * is available.
     */
    private boolean mIDFAStatus = false;

    private String HuaweiOaid = null;

    /**
     * True only when the OAID parameters report oaid_tracking_enabled as "1".
     */
    private boolean HuaweiOaidStatus = false;

    public static DeviceInfoService getInstance()
    {
        if(_instance == null)
        {
            _instance = new DeviceInfoService();
        }
        return _instance;
    }


    /**
     * Being public, calling it directly builds another instance that starts its own fetches;
     * getInstance reuses one instance.
     */
    public DeviceInfoService()
    {
        Log.v("IDFA", "Renririo Unity DeviceInfoService init");
        mActivity = UnityPlayer.currentActivity;
        getIdThread();
        FetchHuaweiOaid();
    }

    public String GetAmazonAdvertisingID()
    {
        String advertisingID = "";

        ContentResolver contentResolver = mActivity.getContentResolver();
        try
        {
            // Throws when the setting is missing, leaving the ID empty
            Settings.Secure.getInt(contentResolver, "limit_ad_tracking");
            // Reached only when limit_ad_tracking exists; Settings.Secure.getString gives null if
            // advertising_id itself is absent.
            advertisingID = Settings.Secure.getString(contentResolver, "advertising_id");
        }
        catch (Settings.SettingNotFoundException e)
        {
        }
        return advertisingID;
    }

    public String GetHuaweiAdvertisingID()
    {
        return HuaweiOaid == null ? "" : HuaweiOaid;
    }

    public boolean getHuaweiAdvertisingStatus(){
        return HuaweiOaidStatus;
    }

    public String getIDTelefonia()
    {
        // "NULL" is returned when there is no TelephonyManager, no device ID, or the call throws.
        String telephoniaID = "NULL";

        try{
            TelephonyManager telephonyManager = ((TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE));

            if(telephonyManager != null){
                // getDeviceId needs phone-state permission and throws SecurityException on newer
                // Android versions; the catch below turns that into the "NULL" result.
                if(telephonyManager.getDeviceId() != null)
                    telephoniaID = telephonyManager.getDeviceId();
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }

        return telephoniaID;
    }

    public String getMacAddress()
    {
        // Ends as "Null" when there is no WifiManager or connection info, and as "" when the
        // connection reports no address.
        String macAddress = "Null";
        try{

            WifiManager wifiManager = ((WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE));

            if(wifiManager != null)
            {
                if(wifiManager.getConnectionInfo() != null)
                {
                    macAddress = wifiManager.getConnectionInfo().getMacAddress();
                    if(macAddress == null){
                        return "";
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return  macAddress;
    }

    public String getIDFA()
    {
        return mIDFA == null ? "" : mIDFA;
    }

    public boolean getIDFAStatus()
    {
        return mIDFAStatus;
    }

    public String getDeviceVendor()
    {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel()
    {
        return Build.MODEL;
    }

    public String getUDID()
    {
        String UDID = "Null";
        try{
            // ANDROID_ID is the per-device secure setting; "Null" remains only if this call
            // throws.
            UDID = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return UDID;
    }

    public String getBundleVersion(){
        try {
            PackageInfo pinfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            // The versionName from the package; "0" is returned if the lookup fails.
            return pinfo.versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.v("MTM","Name not found: "+e.getMessage());
        }
        catch (Exception e)
        {
            Log.v("MTM","Error: "+e.getMessage());
        }

        return "0";
    }

    public int getBundleVersionCode(){
        try {
            PackageInfo pinfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            // The integer versionCode; -1 is returned if the lookup fails.
            return pinfo.versionCode;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.v("MTM","Name not found: "+e.getMessage());
        }
        catch (Exception e)
        {
            Log.v("MTM","Error: "+e.getMessage());
        }
        return -1;
    }

    public	String getOSVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * getAdvertisingIdInfo must not run on the main thread, so it runs in a new thread that stores
     * the ID and status; Class.forName turns a missing Play Services ads class into a
     * ClassNotFoundException that is logged. Callers get the values only after the thread
     * finishes.
     */
    public void getIdThread(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
                    if (adInfo != null) {
                        mIDFA = adInfo.getId();
                        mIDFAStatus = adInfo.isLimitAdTrackingEnabled();
                        Log.e("IDFA", "mIDFA = " + mIDFA);
                        Log.e("IDFA", "mIDFAStatus = " + mIDFAStatus);
                    }
                } catch (IOException exc) {
                    Log.e("IDFA", "IO EXception: " + exc.getMessage());
                } catch (IllegalStateException exc) {
                    Log.e("IDFA", "IllegalStateExc: " + exc.getMessage());
                    //getAdvertisingIdInfo() must be called on a background thread
                } catch (GooglePlayServicesNotAvailableException exc) {
                    Log.e("IDFA", "Services not available: " + exc.getMessage());
                    //Google Play services is not available entirely
                } catch (GooglePlayServicesRepairableException exc) {
                    Log.e("IDFA", "Repairable: " + exc.getMessage());
                    //Google Play Services is not available but user can fix this
                } catch (ClassNotFoundException exc) {
                    Log.e("IDFA", "ClassNotFound: " + exc.getMessage());
                } catch (Exception exc) {
                    Log.e("IDFA", "Error: " + exc.getMessage());
                }
            }
        };
        // The thread is not joined, so getIDFA can return "" right after construction.
        new Thread(runnable).start();
    }


    /**
     * Runs on the calling thread; LinkageError covers NoClassDefFoundError when the Adjust OAID
     * classes are absent, leaving both Huawei fields at their defaults.
     */
    public void FetchHuaweiOaid() {
        try {
            Logger huaweiLogger = new Logger();
            // readOaid runs before getOaidParameters, which then reads the OAID values into a map.
            AdjustOaid.readOaid(mActivity);
            Map<String, String> huaweiPairs = Util.getOaidParameters(mActivity, huaweiLogger);
            if (huaweiPairs != null) {
                HuaweiOaid = huaweiPairs.get("oaid");
                // Any value other than "1", including a missing key, gives false.
                HuaweiOaidStatus = "1".equals(huaweiPairs.get("oaid_tracking_enabled"));
            }
        } catch (LinkageError exc) {
            Log.e("IDFA", "Huawei: LinkageError: " + exc.getMessage() + ", type=" + exc.getClass().getName());
        } catch (Exception exc) {
            Log.e("IDFA", "Huawei: Error: " + exc.getMessage());
        }
        Log.v("IDFA", "FetchHuaweiOaid: HuaweiOaid=" + HuaweiOaid + ", status=" + HuaweiOaidStatus);
    }

}
