/*
 * Checks that the IAP environment is ready and, when the user is not signed in, launches the
 * sign-in resolution and finishes from the activity result. Init stores the listener and calls
 * isEnvReady; success finishes with code 0, and failures map to codes in the 1000s. The exception
 * is the sign-in case, which starts a resolution activity tagged with LoginToHuaweiPayloadId and
 * leaves the job pending. That path completes only when OnActivityResult is given the matching
 * request code, so the caller has to forward activity results to this job.
 */
package com.renririo.huawei.payments.jobs;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.support.api.client.Status;
import com.renririo.huawei.payments.listeners.IInitializationJobResultListener;
import com.renririo.huawei.payments.support.ISupportActivityResultCallback;

public class InitializationJob extends BaseJob<IInitializationJobResultListener> implements ISupportActivityResultCallback {
    /**
     * Request code passed to the resolution activity and checked in OnActivityResult to recognise
     * its result; results with any other request code are ignored.
     */
    private final int LoginToHuaweiPayloadId = 16320;

    public InitializationJob(Activity mainActivity, boolean enableLogs) {
        super(mainActivity, enableLogs);
    }


    public void Init(IInitializationJobResultListener resultListener) {
        Listener = resultListener;
        Log("Initialization: creating job");


        Task<IsEnvReadyResult> task = Iap.getIapClient(MainActivity).isEnvReady();

        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                Log("Initialization: success");
                FinishJob(0, "");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    if (status.getStatusCode() == 60050) { // User is not signed in to a Huawei ID.
                        if (status.hasResolution()) {
                            try {
                                Log("Initialization: call resolution for status");
                                // Returning normally here means only that the activity was
                                // started, not that sign-in succeeded; the listener is not called
                                // until OnActivityResult.
                                status.startResolutionForResult(MainActivity, LoginToHuaweiPayloadId);
                            } catch (Exception exception) {
                                LogError("Initialization: fail");
                                FinishJob(1005, "Exception: " + exception);
                            }
                        } else {
                            LogError("Initialization: fail");
                            FinishJob(1006, "No resolution for exception: " + apiException);
                        }
                    } else if (status.getStatusCode() == 60054) { // Not supported in the user's area.
                        LogError("Initialization: fail");
                        FinishJob(1001, "Not supported in user's area");
                    } else {
                        LogError("Initialization: fail");
                        FinishJob(1003, "Error code: " + status.getStatusCode());
                    }
                } else {
                    LogError("Initialization: fail");
                    FinishJob(1004, "Exception: " + e);
                }
            }
        });
    }


    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LoginToHuaweiPayloadId) {
            Log("Initialization: got activity result");

            if (data == null) {
                FinishJob(1009, "No data in activity result");
                return;
            }

            // A missing extra defaults to 1, so an intent without returnCode is reported as
            // failure 1002. For example, returnCode 0 finishes with code 0, and returnCode 60050
            // finishes with 1002.
            int returnCode = data.getIntExtra("returnCode", 1);
            if (returnCode == 0) {
                FinishJob(0, "");
            } else {
                FinishJob(1002, "Unknown activity result: " + returnCode);
            }
        }
    }


    private void FinishJob(int code, String message) {
        if (message == null) message = "";
        Log("Initialization: result: code = " + code + ", message = " + message);
        Listener.OnFinished(code, message);
        Listener = null;
    }
}
