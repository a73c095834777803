/*
 * Hooks Leanplum into app startup. onCreate initializes the Unity bridge with the current Unity
 * activity's Application when one exists. It then gives Leanplum the passed application as its
 * context and turns on its activity lifecycle callbacks. Termination and configuration changes are
 * ignored.
 */
package com.renririo.leanplum;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumUnity;
import com.renririo.platformutils.ApplicationDelegateListener;
import com.unity3d.player.UnityPlayer;

public class LeanplumApplicationDelegateListener implements ApplicationDelegateListener
{
	@Override
	public void onCreate(Application applicationOrNull)
	{
		Activity activity = UnityPlayer.currentActivity;
		if (activity != null)
		{
			Application application = activity.getApplication();
			if (application != null)
			{
				LeanplumUnity.initialize(application);
			}
		}

		Leanplum.setApplicationContext(applicationOrNull);
		LeanplumActivityHelper.enableLifecycleCallbacks(applicationOrNull);
	}

	@Override
	public void onTerminate(Application applicationOrNull)
	{

	}

	@Override
	public void onConfigurationChanged(Application applicationOrNull, Configuration configuration)
	{

	}
}
