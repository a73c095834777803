/*
 * Returns the device's default WebView user agent through WebSettings.getDefaultUserAgent, logging
 * and returning null if that call throws. Two private helpers read the same string in other ways.
 * One constructs WebSettings reflectively; the other creates a WebView and reads its settings.
 */
package com.renririo.mlinks;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

public class UserAgentManager {
	public static String getUserAgent(Context context){
		return getUserAgentNewWay(context);
	}

	private static String getUserAgentNewWay(Context context){
		String userAgent = null;

		try {
			userAgent = WebSettings.getDefaultUserAgent(context);
		}
		catch (Exception ex) {
			Log.d("MLinks", "Error getting user agent from websettings (new):" + ex);
		}

		return userAgent;
	}

	/**
	 * Get system default user agent string
	 */
	static private String GetUserAgentFromWebSettings(Context context) {
		String userAgent = null;
		Constructor<WebSettings> constructor = null;
		try {
			// The constructor is reached reflectively and made accessible before use; any lookup,
			// access or construction failure falls to the outer catch and yields null.
			constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
			constructor.setAccessible(true);

			try {
				userAgent = constructor.newInstance(context, null).getUserAgentString();
			}
			finally {
				if (constructor != null) {
					// Access is switched back off after the attempt, whether construction
					// succeeded or threw.
					constructor.setAccessible(false);
				}
			}
		}
		catch (Exception ex) {
			Log.d("MLinks", "Error getting user agent from websettings:" + ex);
		}

		return userAgent;
	}

	static private String GetUserAgentFromWebView(Context context) {
		String userAgent = null;
		try {
			// Any exception while creating the view or reading its settings is logged, and null is
			// returned.
			WebView view = new WebView(context);
			WebSettings webSettings = view.getSettings();
			userAgent = webSettings.getUserAgentString();
		}
		catch (Exception ex) {
			Log.d("MLinks", "Error getting user agent from webview:" + ex);
		}
		return userAgent;
	}
}
