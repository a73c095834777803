/*
 * Decides whether the Android 12 notification-trampoline rules apply; that needs both the device
 * and the app's target SDK at level S or above. Also converts a Bundle, nested bundles included,
 * into a JSONObject, returning null if any put fails.
 */
package com.renririo.mlinks;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	private static int targetSdk = -1;

	public static boolean shouldDisableTrampolines(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Utils.getTargetSdkVersion(context) >= Build.VERSION_CODES.S;
	}

	public static JSONObject convertJSON(Bundle b) {
		JSONObject json = new JSONObject();
		for (String k : b.keySet()) {
			try {
				Object obj = b.get(k);
				if (obj instanceof Bundle) {
					obj = convertJSON((Bundle) obj);
				}
				json.put(k, JSONObject.wrap(obj));
			}
			catch (JSONException ex) {
				return null;
			}
		}
		return json;
	}

	private static int getTargetSdkVersion(Context context) {
		// The -1 sentinel means not yet read. With a null context it stays -1, below S, so the
		// check answers false; the first non-null context's value is cached for good.
		if (targetSdk == -1 && context != null) {
			targetSdk = context.getApplicationInfo().targetSdkVersion;
		}
		return targetSdk;
	}
}
