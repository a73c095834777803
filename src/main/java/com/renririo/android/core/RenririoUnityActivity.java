/*
 * Unity entry activity that builds on MLinksActivity's lifecycle. It reads push and
 * local-notification launch data from arriving intents and tracks window focus in
 * RenririoGCM.APP_ACTIVE. It also forwards lifecycle and back-button events to AdsManager.
 */
package com.renririo.android.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renririo.android.fortuneslots.push.RenririoGCM;
import com.renririo.lib.localpush.LocalNotification;
import com.renririo.mlinks.MLinksActivity;

public class RenririoUnityActivity extends MLinksActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("FS", "Overrided RenririoUnityActivity >>> STARTING INPUT POINT!");

		// APP_ACTIVE and the launch notification are handled before super.onCreate, so they are in
		// place before the base activity's startup and its events listener run.
		RenririoGCM.APP_ACTIVE = true;
		RenririoGCM.readLaunchNotification(getIntent(), this);

		LocalNotification.readLaunchNotification(getIntent());

		AdsManager.Create(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();

		AdsManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Local notifications are read from the activity's intent on each resume, not only at
		// creation.
		LocalNotification.readLaunchNotification(getIntent());

		AdsManager.onResume(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.v("MGCM", "Processing new Intent");
		RenririoGCM.readLaunchNotification(intent, this);
		LocalNotification.readLaunchNotification(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.v("FS", "Focus changed: " + hasFocus);

		// The flag follows window focus, so it is false while another window holds focus, even
		// with the activity resumed.
		RenririoGCM.APP_ACTIVE = hasFocus;

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onStart() {
		super.onStart();

		AdsManager.onStart(this);
	}

	@Override
	public void onStop() {
		// If super.onStop or AdsManager.onStop throws, the exception is logged and both calls are
		// repeated. An exception from the repeat is not caught.
		try {
			super.onStop();

			AdsManager.onStop(this);
		} catch (Exception e) {
			Log.w("FS", "Catched exception in RenririoUnityActivity.onStop()", e);
			super.onStop();

			AdsManager.onStop(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		AdsManager.onDestroy(this);
	}

	@Override
    public void onBackPressed() {
		// A true result from AdsManager consumes the press and skips the default back handling.
		if (AdsManager.onBackPressed(this)) {
			return;
		}

		super.onBackPressed();
	}

}
