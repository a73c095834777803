/*
 * Reports a finished purchase with its data, signature, order id and result, and flags crash
 * restores.
 */
package com.renririo.huawei.payments.listeners;

import com.huawei.hms.iap.entity.InAppPurchaseData;

public interface IPurchaseProductJobResultListener
{
	void OnFinished(String productId, InAppPurchaseData purchaseData, String dataSignature, String orderId, int result, String message, boolean restoredAfterCrash);
}
