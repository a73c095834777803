package com.renririo.huawei.payments.support;

import android.app.Activity;

/**
 * Runs work in the support activity. Until the finisher is called or the activity is closed,
 * SupportActivity.Create refuses new launches.
 */
public interface ISupportActivityExecutor
{
	void Execute(Activity supportActivity, ISupportActivityFinisher supportActivityFinisher);
}
