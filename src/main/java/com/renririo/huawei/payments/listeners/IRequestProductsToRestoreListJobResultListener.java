/*
 * Delivers restorable purchases and their signatures, with result, return and error codes and an
 * error message.
 */
package com.renririo.huawei.payments.listeners;

import com.huawei.hms.iap.entity.InAppPurchaseData;

import java.util.List;

public interface IRequestProductsToRestoreListJobResultListener
{
	void OnFinished(List<InAppPurchaseData> products, List<String> dataSignatures, int resultCode, int returnCode, int errorCode, String errorMessage);
}
