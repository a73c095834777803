/*
 * Writes messages to the Android log under one fixed tag at verbose, warning or error level. It
 * does this only after SetLogsEnabled(true). LogsEnabled defaults to false, so every call is
 * dropped until then.
 */
package com.renririo.huawei.payments.utils;

@SuppressWarnings({"unused"})
public class PaymentsLogger
{
	protected final String TAG_BASE = "MurHuaweiPayments";
	protected boolean LogsEnabled;

	// Public

	public void SetLogsEnabled(boolean enabled)
	{
		LogsEnabled = enabled;
	}

	// Protected

	protected void Log(String message)
	{
		if (LogsEnabled)
		{
			android.util.Log.v(TAG_BASE, message);
		}
	}

	protected void LogWarning(String message)
	{
		if (LogsEnabled)
		{
			android.util.Log.w(TAG_BASE, message);
		}
	}

	protected void LogError(String message)
	{
		if (LogsEnabled)
		{
			android.util.Log.e(TAG_BASE, message);
		}
	}
}
