/*
 * Reports a product consumption's integer result and message once it finishes.
 */
package com.renririo.huawei.payments.listeners;

public interface IConsumeProductJobResultListener
{
	void OnFinished(int result, String message);
}
