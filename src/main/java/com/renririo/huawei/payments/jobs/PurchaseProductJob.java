/*
 * Runs a product purchase through the IAP client in two stages: createPurchaseIntent yields a
 * status whose resolution opens the payment activity, and the payment outcome is read from that
 * activity's result. Purchase stores the developer payload and listener, validates the product
 * type and starts the intent request. OnActivityResult, which needs the forwarded activity result,
 * parses the returned intent and maps its return code to this job's 12xx codes. FinishJob parses
 * the purchase data when present, turns nulls into empty strings and hands data, signature,
 * payload, code, message and a flag to the listener.
 */
package com.renririo.huawei.payments.jobs;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.renririo.huawei.payments.listeners.IPurchaseProductJobResultListener;
import com.renririo.huawei.payments.support.ISupportActivityResultCallback;

public class PurchaseProductJob extends BaseJob<IPurchaseProductJobResultListener> implements ISupportActivityResultCallback {
    /**
     * Request code for the payment activity; OnActivityResult ignores results with any other
     * request code.
     */
    private final int PurchaseHuaweiPayloadId = 16321;

    /**
     * Kept so that FinishJob can return the payload given to Purchase along with the result,
     * including on early failures.
     */
    private String DeveloperPayload;


    public PurchaseProductJob(Activity mainActivity, boolean enableLogs) {
        super(mainActivity, enableLogs);
    }


    public void Purchase(String productId, int productType, String developerPayload, IPurchaseProductJobResultListener resultListener) {
        DeveloperPayload = developerPayload;
        Listener = resultListener;
        Log("Purchase: creating job");

        // Supported price types: 0 - consumable, 1 - non-consumable, 2 - subscription.
        if (productType != 0 && productType != 1 && productType != 2) {
            // An unsupported type, such as 3, fails with 1201 before any IAP request is made, so
            // no activity is started.
            FinishJob(null, 1201, "Unknown product type: " + productType);
            return;
        }

        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(productType);
        req.setDeveloperPayload(DeveloperPayload);


        Task<PurchaseIntentResult> task = Iap.getIapClient(MainActivity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Log("Purchase: success");
                Status status = result.getStatus();
                // Even a successful intent request cannot complete the purchase without a
                // resolution, so a missing resolution is reported as failure 1206.
                if (status.hasResolution()) {
                    try {
                        Log("Purchase: call resolution for status");
                        // Only launches the payment screen; the listener is called later from
                        // OnActivityResult, or with 1205 if launching throws.
                        status.startResolutionForResult(MainActivity, PurchaseHuaweiPayloadId);
                    } catch (Exception exception) {
                        LogError("Purchase: fail");
                        FinishJob(null, 1205, "Exception: " + exception);
                    }
                } else {
                    LogError("Purchase: fail");
                    FinishJob(null, 1206, "No resolution for status: " + status);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogError("Purchase: fail");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();

                    FinishJob(null, 1202, "Request failed; status = " + status + "; code: " + returnCode + "; exception: " + apiException);
                } else {
                    FinishJob(null, 1203, "Request failed and we have unknown exception: " + e);
                }
            }
        });
    }


    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PurchaseHuaweiPayloadId) {
            Log("Purchase: got activity result");

            if (data == null) {
                FinishJob(null, 1207, "Data is null in onActivityResult");
                return;
            }

            // The parsed info holds the return code, the purchase data string and its signature,
            // which FinishJob reads only when purchase info is passed to it.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(MainActivity).parsePurchaseResultInfoFromIntent(data);

            int returnCode = purchaseResultInfo.getReturnCode();
            // Only return code 0 passes purchase info on. For example, 60000 finishes with 1210
            // and no data, while 60051 and -1 set the flag that FinishJob passes to the listener
            // as its last argument.
            switch (returnCode) {
                case 0: // Successful payment.
                    FinishJob(purchaseResultInfo, 0, "");
                    break;
                case 60051: // The product bought was non-consumable one and has already been bought.
                    FinishJob(null, 1212, "Product already owned by user, code: " + returnCode, true);
                    break;
                case 60000: // Payment canceled.
                    FinishJob(null, 1210, "User canceled payment, code: " + returnCode);
                    break;
                case -1: // Payment failed.
                    FinishJob(null, 1211, "Purchase failed, code: " + returnCode, true);
                    break;
                default:
                    FinishJob(null, 1204, "Unknown error, code: " + returnCode);
                    break;
            }
        }
    }


    private void FinishJob(PurchaseResultInfo purchaseResultInfo, int code, String message) {
        FinishJob(purchaseResultInfo, code, message, false);
    }

    /**
     * When purchase info is given, the data string is parsed into InAppPurchaseData. A parse
     * failure keeps the raw string and signature but delivers null data with the exception
     * appended to the message, so code 0 can arrive with null data.
     */
    private void FinishJob(PurchaseResultInfo purchaseResultInfo, int code, String message, boolean showSimpleMessage) {
        String dataString = "";
        InAppPurchaseData data = null;
        String signature = "";
        if (purchaseResultInfo != null) {
            signature = purchaseResultInfo.getInAppDataSignature();
            dataString = purchaseResultInfo.getInAppPurchaseData();

            try {
                data = new InAppPurchaseData(dataString);
            } catch (Exception exception) {
                message = message + "; + Exception while parsing purchase data: " + exception;
                data = null;
            }
        }


        if (message == null) message = "";
        if (signature == null) signature = "";
        if (dataString == null) dataString = "";
        // Nulls become empty strings so the listener never gets null for the message, signature,
        // data string or payload; only the parsed data can be null.
        if (DeveloperPayload == null) DeveloperPayload = "";

        Log("Purchase: result: dataString = " + dataString + ", data is null = " + (data == null) + ", signature = " + signature + ", payload = " + DeveloperPayload + ", code = " + code + ", message = " + message + ", restore = " + showSimpleMessage);
        Listener.OnFinished(dataString, data, signature, DeveloperPayload, code, message, showSimpleMessage);
        Listener = null;
    }
}
