/*
 * Base for the payment jobs, holding the activity used for IAP calls, the pending result listener
 * of type T, and the log switch.
 */
package com.renririo.huawei.payments.jobs;

import android.app.Activity;

import com.renririo.huawei.payments.utils.PaymentsLogger;

public abstract class BaseJob<T> extends PaymentsLogger {
    protected final Activity MainActivity;
    protected T Listener;

    public BaseJob(Activity mainActivity, boolean enableLogs) {
        MainActivity = mainActivity;
        SetLogsEnabled(enableLogs);
    }
}
