/*
 * Lets executor code close the support activity once its work is done.
 */
package com.renririo.huawei.payments.support;

public interface ISupportActivityFinisher
{
	void FinishActivity();
}
