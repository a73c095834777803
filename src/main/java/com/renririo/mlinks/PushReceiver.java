package com.renririo.mlinks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.leanplum.LeanplumPushReceiver;

import org.json.JSONObject;

/**
 * Used as a broadcast receiver, receiving Leanplum push notifications and passing
 * their payload to MLinksPlugin.
 */
public class PushReceiver extends LeanplumPushReceiver {
	/**
	 * Called by the OS when the broadcast is received.
	 *
	 * @param context The application context.
	 * @param intent The intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		handlePush(intent);
	}

	/**
	 * Only bundles with a "_lpx" string or a "wzrk_pn" key are forwarded. Returns true only when
	 * the extras converted to JSON and were passed to MLinksPlugin.
	 */
	public static boolean handlePush(Intent intent) {
		Bundle b = intent.getExtras();
		if (b == null) {
			return false;
		}

		boolean hasLP = b.getString("_lpx") != null;
		boolean hasCT = b.containsKey("wzrk_pn");
		if (!hasLP && !hasCT) {
			return false;
		}

		JSONObject json = Utils.convertJSON(b);
		if (json != null) {
			MLinksPlugin.SetPushData(json.toString());
			return true;
		}

		return false;
	}
}
