/*
 * Receives the activity results that the support activity forwards.
 */
package com.renririo.huawei.payments.support;

import android.content.Intent;

public interface ISupportActivityResultCallback
{
	void OnActivityResult(int requestCode, int resultCode, Intent data);
}
