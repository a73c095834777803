/*
 * Consumes an owned purchase through the IAP client by its purchase token, and reports an integer
 * result code with a message to a listener. Both Consume overloads lead to the token-based one,
 * which stores the listener, starts the asynchronous request and routes success or failure to
 * FinishJob. Success gives code 0; an IapApiException gives 1301 with its status and status code,
 * and any other exception gives 1302.
 */
package com.renririo.huawei.payments.jobs;

import android.app.Activity;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.support.api.client.Status;
import com.renririo.huawei.payments.listeners.IConsumeProductJobResultListener;

public class ConsumeProductJob extends BaseJob<IConsumeProductJobResultListener> {
    public ConsumeProductJob(Activity mainActivity, boolean enableLogs) {
        super(mainActivity, enableLogs);
    }


    /**
     * Takes the token from already-parsed purchase data, so loadedProductData must not be null.
     */
    public void Consume(InAppPurchaseData loadedProductData, IConsumeProductJobResultListener resultListener) {
        Consume(loadedProductData.getPurchaseToken(), resultListener);
    }

    public void Consume(String purchaseToken, IConsumeProductJobResultListener resultListener) {
        Listener = resultListener;
        Log("ConsumeProduct: creating job");

        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);

        // The request is asynchronous, and the result reaches the listener from one of the
        // callbacks below, not from this method.
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(MainActivity).consumeOwnedPurchase(req);

        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                Log("ConsumeProduct: success");
                FinishJob(0, "");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogError("ConsumeProduct: fail");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();

                    FinishJob(1301, "Request failed; status = " + status + "; code: " + returnCode + "; exception: " + apiException);
                } else {
                    FinishJob(1302, "Request failed and we have unknown exception: " + e);
                }
            }
        });
    }

    /**
     * Replaces a null message with an empty string and drops the listener after the single
     * delivery.
     */
    private void FinishJob(int code, String message) {
        if (message == null) message = "";
        Log("ConsumeProduct: result: code = " + code + ", message = " + message);
        Listener.OnFinished(code, message);
        Listener = null;
    }
}
