package com.renririo.android.core;

import android.app.Activity;
import android.util.Log;

import com.renririo.android.ads.adssmartmanager.AdsSmartPartnerManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Static facade over an optional AdsSmartPartnerManager. Until Create runs, calls log an error and
 * return. When the partner classes are absent, PartnerManager stays null and every call silently
 * does nothing.
 */
public class AdsManager
{
	protected Activity AppActivity;
	private static final String TAG = "Renririo.AdsManager" ;
	protected AdsSmartPartnerManager PartnerManager = null;
	public static AdsManager Instance = null;
	
	private AdsManager(Activity appActivity)
	{
		AppActivity = appActivity;

		try
		{
			// Both classes are probed, so the manager is built only when the whole ads library is
			// present. Otherwise the ClassNotFoundException leaves PartnerManager null.
			Class.forName("com.renririo.android.ads.adssmartmanager.AdsSmartPartnerManager");
			Class.forName("com.renririo.android.ads.AdsPartnerManager");
			PartnerManager = new AdsSmartPartnerManager();
			PartnerManager.DetectInstallers(AppActivity);
		} catch(ClassNotFoundException e)
		{
			// not added ;
		}
		if(PartnerManager != null)
		{
			PartnerManager.OnCreate();
		}
	}
	
	/**
	 * Later calls keep the existing instance and only swap in the new activity. Installer
	 * detection and OnCreate therefore run once per process.
	 */
	public static void Create(Activity appActivity)
	{
		if(Instance == null)
		{
			Instance = new AdsManager(appActivity);
		}
		else
		{
			Instance.SetActivity(appActivity);
		}
	}

	/**
	 * Adds an SDK to check for the app's installation and activity
	 * 
	 * @param partnerSdkName Name of the partner SDK that needs to be added
	 */
	public static void InstallPartner(String partnerSdkName)
	{
		InstallPartnerComplex(partnerSdkName, null);
	}
	
	/**
	 * Adds an SDK to check for the app's installation and activity, with more complex params list
	 * 
	 * @param partnerSdkName Name of the partner SDK that needs to be added
	 * @param keyValues Array of pairs, where first value in pair is name of 
	 * property, and second is value. E.g. new String[]{"property1", "value1", "property2", "value2"}
	 */
	public static void InstallPartnerComplex(String partnerSdkName, String[] keyValues)
	{
		if(Instance == null)
		{
			Log.e(TAG, "InstallPartner: trying to install partner " + partnerSdkName + " while instance is null!");
			return;
		}
		AdsSmartPartnerManager manager = Instance.PartnerManager;
		if(manager == null)
		{
			return;
		}
		// An empty array is treated like null and uses the plain overload.
		if (keyValues != null && keyValues.length > 0) {
			Map<String, Object> keyedValues = new HashMap<String, Object>();
			// Entries are read as key, value pairs. An odd trailing key is logged and dropped,
			// while earlier pairs still pass: {"a","1","b"} passes only a=1.
			for (int i = 0; i < keyValues.length; i+=2) {
				int j = i + 1;
				if (j >= keyValues.length) {
					Log.e(TAG, "InstallPartner: invalid amount of arguments in 'keyValues' array! Amount should be even!");
					break;
				}
				// With a repeated key, the later value wins.
				keyedValues.put(keyValues[i], keyValues[j]);
			}
			
			Instance.PartnerManager.InstallPartner(partnerSdkName, Instance.AppActivity, keyedValues);
		} else{
			manager.InstallPartner(partnerSdkName, Instance.AppActivity);
		}
	}
	

	/**
	 * Add multiple SDKs for the installation and activity check
	 * @param partnerSdkName Names of the partner SDKs that need to be added
	 */
	public static void InstallPartners(final String[] partnerSdkName)
	{
		if(Instance == null)
		{
			Log.e(TAG, "InstallPartner: trying to install partners " + Arrays.toString(partnerSdkName) + " while instance is null!");
			return;
		}
		AdsSmartPartnerManager manager = Instance.PartnerManager;
		if(manager == null)
		{
			return;
		}
		for(String name: partnerSdkName){
			Instance.PartnerManager.InstallPartner(name,Instance.AppActivity);
		}
	}

	/**
	 * Installs all SDKs of the provided storeName
	 * @param storeName Name of the store
	 */
	public static void InstallAllPartners(String storeName)
	{
		if(Instance == null)
		{
			Log.e(TAG, "InstallAllPartners: trying to install all partners while instance is null!");
			return;
		}
		AdsSmartPartnerManager manager = Instance.PartnerManager;
		if(manager == null)
		{
			return;
		}
		manager.InstallAll(Instance.AppActivity, storeName);
	}
	
	public static void SetAllInstalled(String storeName)
	{
		if(Instance == null)
		{
			Log.e(TAG, "SetAllInstalled: trying to mark all as installed while instance is null!");
			return;
		}
		AdsSmartPartnerManager manager = Instance.PartnerManager;
		if(manager == null)
		{
			return;
		}
		manager.SetAllInstalled(storeName);
	}

	public static void SetSomeInstalled(String[] storeName)
	{
		if(Instance == null)
		{
			Log.e(TAG, "SetSomeInstalled: trying to mark partners as installed while instance is null!");
			return;
		}
		AdsSmartPartnerManager manager = Instance.PartnerManager;
		if(manager == null)
		{
			return;
		}
		// A null list is ignored after the instance checks.
		if (storeName == null)
			return;
		for(String name: storeName){
			Instance.PartnerManager.SetInstalled(name);
		}
	}
	
	/**
	 * Each lifecycle hook records the activity it is given, so later installs use the most recent
	 * one.
	 */
	public static void onPause(Activity activity)
	{
		if(Instance == null || Instance.PartnerManager == null)
		{
			return;
		}
		Instance.SetActivity(activity);
		Instance.PartnerManager.OnPause();
	}
	
	public static void onResume(Activity activity)
	{
		if(Instance == null || Instance.PartnerManager == null)
		{
			return;
		}
		Instance.SetActivity(activity);
		Instance.PartnerManager.OnResume();
	}
	
	public static void onStart(Activity activity)
	{
		if(Instance == null || Instance.PartnerManager == null)
		{
			return;
		}
		Instance.SetActivity(activity);
		Instance.PartnerManager.OnStart();
	}
	
	public static void onStop(Activity activity)
	{
		if(Instance == null || Instance.PartnerManager == null)
		{
			return;
		}
		Instance.SetActivity(activity);
		Instance.PartnerManager.OnStop();
	}
	
	public static void onDestroy(Activity activity)
	{
		if(Instance == null || Instance.PartnerManager == null)
		{
			return;
		}
		Instance.SetActivity(activity);
		Instance.PartnerManager.OnDestroy();
	}
	
	public static boolean onBackPressed(Activity activity)
	{
		if(Instance == null || Instance.PartnerManager == null)
		{
			return false;
			
		}
		// The activity is recorded only when the partner manager consumed the back press. False
		// lets the caller handle it.
		boolean bpResult = Instance.PartnerManager.OnBackPressed();
		if(bpResult){
			Instance.SetActivity(activity);
			return true;
		}
		return false;
		
	}
	
	private void SetActivity(Activity appActivity)
	{
		AppActivity = appActivity;
	}
}
