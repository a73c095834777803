/*
 * Asks the Huawei IAP client whether the current user and APK are sandbox-activated, and reports
 * both flags to a listener. Check stores the listener and sends the request asynchronously, and
 * the success or failure callback funnels into FinishJob, which logs, delivers the result once and
 * clears the listener. Failures report both flags as false, with code 1501 for IAP API errors
 * (carrying their status and status code) or 1502 for any other exception. Success reports code 0
 * with an empty message.
 */
package com.renririo.huawei.payments.jobs;

import android.app.Activity;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedResult;
import com.huawei.hms.support.api.client.Status;
import com.renririo.huawei.payments.listeners.ICheckSandboxActivationJobResultListener;

public class CheckSandboxActivationJob extends BaseJob<ICheckSandboxActivationJobResultListener> {
    public CheckSandboxActivationJob(Activity mainActivity, boolean enableLogs) {
        super(mainActivity, enableLogs);
    }


    public void Check(ICheckSandboxActivationJobResultListener resultListener) {
        Log("SandboxActivation: creating job");
        Listener = resultListener;

        IsSandboxActivatedReq req = new IsSandboxActivatedReq();
        // The task completes later, so Check returns before the listener is called.
        Task<IsSandboxActivatedResult> task = Iap.getIapClient(MainActivity).isSandboxActivated(req);

        task.addOnSuccessListener(new OnSuccessListener<IsSandboxActivatedResult>() {
            @Override
            public void onSuccess(IsSandboxActivatedResult result) {
                Log("SandboxActivation: success");
                FinishJob(result.getIsSandboxUser(), result.getIsSandboxApk(), 0, "");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogError("SandboxActivation: fail");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();

                    FinishJob(false, false, 1501, "Request failed; status = " + status + "; code: " + returnCode + "; exception: " + apiException);
                } else {
                    FinishJob(false, false, 1502, "Request failed and we have unknown exception: " + e);
                }
            }
        });
    }

    /**
     * Replaces a null message with an empty string so the listener gets a non-null string, then
     * clears Listener so the finished job no longer holds it.
     */
    private void FinishJob(boolean isSandboxUser, boolean isSandboxApk, int code, String message) {
        if (message == null) message = "";
        Log("SandboxActivation: result: isSandboxUser = " + isSandboxUser + ", isSandboxApk = " + isSandboxApk + ", code = " + code + ", message = " + message);
        Listener.OnFinished(isSandboxUser, isSandboxApk, code, message);
        Listener = null;
    }
}
