/*
 * Makes the logger's protected methods public, so code in other packages such as SupportActivity
 * can log through an instance.
 */
package com.renririo.huawei.payments.utils;

@SuppressWarnings({"unused"})
public class PaymentsLoggerObject extends PaymentsLogger
{
	// Public

	@Override
	public void Log(String message)
	{
		super.Log(message);
	}

	@Override
	public void LogWarning(String message)
	{
		super.LogWarning(message);
	}

	@Override
	public void LogError(String message)
	{
		super.LogError(message);
	}
}
