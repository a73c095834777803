/*
 * Reports an initialization job's integer result and message once it finishes.
 */
package com.renririo.huawei.payments.listeners;

public interface IInitializationJobResultListener
{
	void OnFinished(int result, String message);
}
