/*
 * Delivers the fetched product list together with an integer result and message.
 */
package com.renririo.huawei.payments.listeners;

import com.huawei.hms.iap.entity.ProductInfo;

import java.util.List;

public interface IRequestProductsListJobResultListener
{
	void OnFinished(List<ProductInfo> products, int result, String message);
}
