/*
 * Collects deep-link URLs, the install referrer and push payloads into static fields, and reports
 * each new value with a source code to one registered callback. Start creates the headless
 * fragment and adds it at once if the activity is active; otherwise ActivityStarted adds it later.
 * The fragment's onCreate loads the user agent, starts the referrer fetch when first launch was
 * requested, and reads the launch intent's URL. Clear empties the stored values and the activity
 * intent's data, so a later HandleIntent on that intent finds no URL.
 */
package com.renririo.mlinks;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class MLinksPlugin extends Fragment implements InstallReferrerListener {
	/**
	 * First argument of the data callback. Referrer values are sent with the link code too, so by
	 * code alone a receiver cannot tell a referrer from a URL.
	 */
	private static final int SOURCE_LINK = 1;
	private static final int SOURCE_PUSH = 2;

	private static PluginCallbackIntString NewDataCallback;

	private static boolean IsFirstLaunch;
	private static boolean FragmentAdded;
	/**
	 * Lets ActivityStarted add the fragment only after Start has run, and only once until the next
	 * Start resets FragmentAdded.
	 */
	private static boolean IsStartCalled;
	private static String URL;
	private static String Referrer;
	private static String PushData;
	private static String UserAgent;

	private InstallReferrerLoader ReferrerLoader;

	public static MLinksPlugin Instance;
	public static final String TAG = "M_LinksPlugin_Fragment";

	public static void Start(boolean forceInstallFetch) {
		IsFirstLaunch = forceInstallFetch;
		Instance = new MLinksPlugin();
		// The new instance becomes the notification target, and the added flag is reset to match
		// it.
		FragmentAdded = false;
		IsStartCalled = true;
		Activity activity = UnityPlayer.currentActivity;
		if (activity != null && (MLinksActivity.IsActive() || MLinksActivityDelegateListener.IsActive())) {
			AddFragment(activity);
		}
	}

	public static void ActivityStarted() {
		if (IsStartCalled && !FragmentAdded) {
			Activity activity = UnityPlayer.currentActivity;
			if (activity != null) {
				AddFragment(activity);
			}
		}
	}

	private static void AddFragment(Activity activity) {
		// A commit after the activity has saved its state throws IllegalStateException. The
		// exception is swallowed and FragmentAdded stays false, so the next ActivityStarted tries
		// again.
		try {
			activity.getFragmentManager()
					.beginTransaction()
					.add(Instance, TAG)
					.commit();
			FragmentAdded = true;
		}
		catch (IllegalStateException e) {
		}
	}

	public static void SetDataCallback(PluginCallbackIntString callback) {
		NewDataCallback = callback;
	}

	public static String GetURL() {
		return URL;
	}

	public static void SetUrl(String newUrl) {
		URL = newUrl;
		// The value is stored even before Start; the callback only fires once an instance exists.
		if (Instance != null) {
			Instance.SendNotifyAboutNewData(SOURCE_LINK, newUrl);
		}
	}

	public static String GetReferrer() {
		return Referrer;
	}

	public static void SetReferrer(String newReferrer) {
		Referrer = newReferrer;
		if (Instance != null) {
			Instance.SendNotifyAboutNewData(SOURCE_LINK, newReferrer);
		}
	}

	public static String GetPushData() {
		return PushData;
	}


	public static void SetPushData(String newPushData) {
		PushData = newPushData;
		if (Instance != null) {
			Instance.SendNotifyAboutNewData(SOURCE_PUSH, newPushData);
		}
	}

	public static void GetUserAgent(PluginCallbackString callback) {
		// Passes whatever onCreate loaded, so the callback gets null before the fragment is
		// created or when the lookup failed.
		callback.Call(UserAgent);
	}

	public static void HandleIntent(Intent intent) {
		Uri uri = intent.getData();
		if (uri != null) {
			String url = uri.toString();
			// Intents whose data is missing or empty leave the stored URL untouched.
			if (!TextUtils.isEmpty(url)) {
				SetUrl(url);
			}
		}
	}

	public static void Clear() {
		URL = "";
		Referrer = "";
		PushData = "";
		Activity activity = UnityPlayer.currentActivity;
		if (activity != null) {
			activity.getIntent().setData(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained fragment is not recreated on configuration changes, so onCreate does not run
		// again and the referrer fetch is not repeated on rotation.
		setRetainInstance(true);
		Activity activity = UnityPlayer.currentActivity;
		if (activity != null) {
			loadUserAgent(activity);
			if (IsFirstLaunch) {
				loadInstallReferrer(activity);
			}
			HandleIntent(activity.getIntent());
		}
	}

	private void loadUserAgent(Activity activity) {
		UserAgent = UserAgentManager.getUserAgent(activity.getApplicationContext());
	}

	private void SendNotifyAboutNewData(int type, String data) {
		PluginCallbackIntString callback = NewDataCallback;
		if (callback != null) {
			callback.Call(type, data);
		}
	}
	private void loadInstallReferrer(Context context)
	{
		try {
			ReferrerLoader = new InstallReferrerLoader(context, this);
			ReferrerLoader.start();
		}
		catch (Exception e) {
			Log.e("[MLinks]", "Exception during load install referrer:" + e);
		}
	}

	@Override
	public void onHandleReferrer(String referrerUrl) {
		// Drops the loader once its single result arrives; a null or empty referrer is not stored
		// or reported.
		ReferrerLoader = null;
		if (!TextUtils.isEmpty(referrerUrl)) {
			SetReferrer(referrerUrl);
		}
	}
}
