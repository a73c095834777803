/*
 * Forwards host activity lifecycle events to MLinksPlugin. A static flag records whether the
 * activity is between start and stop. On start the launch intent is replayed as a push, and each
 * new intent goes to both push handling and link handling. Push handling runs only when Utils
 * reports that trampolines should be disabled.
 */
package com.renririo.mlinks;

import android.content.Intent;
import android.os.Bundle;

import com.renririo.platformutils.ActivityDelegateListener;
import com.unity3d.player.UnityPlayer;

public class MLinksActivityDelegateListener implements ActivityDelegateListener {

		public static final String TAG = "MLinksActivityListener";
		private static boolean isActive = false;

		public static boolean IsActive() {
			return isActive;
		}

		@Override
		public void onNewIntent(Intent intent) {
			if (Utils.shouldDisableTrampolines(UnityPlayer.currentActivity)) {
				PushReceiver.handlePush(intent);
			}
			MLinksPlugin.HandleIntent(intent);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
		}

		@Override
		public void onStart() {
			// Read by MLinksPlugin.Start to decide whether the fragment can be added at once or
			// must wait for ActivityStarted.
			isActive = true;
			MLinksPlugin.ActivityStarted();
			if (Utils.shouldDisableTrampolines(UnityPlayer.currentActivity)) {
				PushReceiver.handlePush(UnityPlayer.currentActivity.getIntent());
			}
		}

		@Override
		public void onStop() {
			isActive = false;
		}

		@Override
		public void onResume() {

		}

		@Override
		public void onWindowFocusChanged(boolean b) {

		}

		@Override
		public void onPause() {

		}

		@Override
		public void onBackPressed() {

		}

		@Override
		public void onDestroy() {

		}
}
