/*
 * Reports the outcome of a sandbox activation check, with code and message.
 */
package com.renririo.huawei.payments.listeners;

public interface ICheckSandboxActivationJobResultListener
{
	void OnFinished(boolean success, boolean sandboxActivatedByProcess, int resultCode, String resultMessage);
}
