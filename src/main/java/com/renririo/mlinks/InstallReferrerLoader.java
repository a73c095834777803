/*
 * Fetches the Play install referrer string over an Install Referrer connection and hands it to the
 * listener given at construction. The listener gets null when the string cannot be read. start
 * opens the connection with this object as the state listener. The setup callback reads the
 * referrer only on OK, closes the connection, then reports. A service disconnect re-runs start
 * until the attempt counter reaches the retry limit.
 */
package com.renririo.mlinks;

import android.content.Context;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallReferrerLoader  implements InstallReferrerStateListener {
	private InstallReferrerClient ReferrerClient;
	private InstallReferrerListener Listener;
	/**
	 * Upper bound on reconnects after a disconnect, three by default and changeable through
	 * setRetryAttempts.
	 */
	private int RetryAttempts = 3;
	private int Attempt = 0;

	public InstallReferrerLoader(Context context, InstallReferrerListener listener) throws IllegalArgumentException
	{
		if (listener == null) {
			throw new IllegalArgumentException("listener cannot be null.");
		}

		ReferrerClient = InstallReferrerClient.newBuilder(context).build();

		Listener = listener;
	}

	public void setRetryAttempts(int attempts) {
		RetryAttempts = attempts;
	}

	public void start() {
		try {
			ReferrerClient.startConnection(this);
		}
		catch (Exception ex) {
			Log.e("[MLinks]", "Exception during start connection to install referrer api:" + ex);
		}
	}

	@Override
	public void onInstallReferrerSetupFinished(int responseCode) {
		// Stays null for every response code except a successful read, so failures reach the
		// listener as null.
		String referrer = null;

		switch (responseCode) {
			case InstallReferrerClient.InstallReferrerResponse.OK:
				try {
					ReferrerDetails response = ReferrerClient.getInstallReferrer();

					referrer = response.getInstallReferrer();
				}
				catch (Exception ex) {
					Log.e("[MLinks]", "Exception during getting install referrer:" + ex);
				}

				break;
			case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
				Log.d("[MLinks]", "InstallReferrer API not available on the current Play Store app");
				break;
			case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
				Log.d("[MLinks]", "InstallReferrer API Connection could't be established");
				break;
			default:
				Log.d("[MLinks]", "InstallReferrer API responseCode not found.");
				break;
		}

		// Closed before the listener runs, whatever the response code was.
		ReferrerClient.endConnection();

		Listener.onHandleReferrer(referrer);
	}

	@Override
	public void onInstallReferrerServiceDisconnected() {
		// The counter is never reset, so with the default limit at most three reconnects happen
		// over this object's lifetime; a limit of zero or less means none.
		if (Attempt < RetryAttempts) {
			Attempt++;
			start();
		}
	}
}
