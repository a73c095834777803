/*
 * Retrieves the user's owned consumable purchases from the IAP client and returns those in a
 * successful purchase state, with their signatures, to a listener. Restore starts the asynchronous
 * obtainOwnedPurchases call. On success, the parallel data and signature string lists are walked
 * together: each data string is parsed and kept only if its state is 0, and skipped entries are
 * counted by cause. FinishJob receives the filtered lists, both counts, a code (14xx for failures)
 * and a message, and delivers them once.
 */
package com.renririo.huawei.payments.jobs;

import android.app.Activity;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.support.api.client.Status;
import com.renririo.huawei.payments.listeners.IRequestProductsToRestoreListJobResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RequestProductsToRestoreListJob extends BaseJob<IRequestProductsToRestoreListJobResultListener> {
    public RequestProductsToRestoreListJob(Activity mainActivity, boolean enableLogs) {
        super(mainActivity, enableLogs);
    }


    public void Restore(IRequestProductsToRestoreListJobResultListener resultListener) {
        Listener = resultListener;
        Log("RestoreInfo: creating job");

        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // Price type 0 - consumable products.
        req.setPriceType(0);

        Task<OwnedPurchasesResult> task = Iap.getIapClient(MainActivity).obtainOwnedPurchases(req);

        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                Log("RestoreInfo: success");

                // The kept data and signature lists grow in step, so index i in one matches index
                // i in the other when they are passed to the listener.
                List<InAppPurchaseData> inAppPurchaseDataList = new ArrayList<>();
                List<String> inAppSignature = new ArrayList<>();



                if (result != null) {
                    List<String> inAppPurchaseDataStringList = result.getInAppPurchaseDataList();
                    List<String> inAppSignatureStringList = result.getInAppSignature();

                    // Both lists are required; if either is null, nothing is filtered, and code
                    // 1402 reports which one was missing.
                    if (inAppPurchaseDataStringList != null && inAppSignatureStringList != null) {
                        // invalidProductsCount_1 counts entries that parsed but are not in state
                        // 0; invalidProductsCount_2 counts data strings that failed JSON parsing.
                        int invalidProductsCount_1 = 0;
                        int invalidProductsCount_2 = 0;

                        // Iterates by the data list's size and reads the signature at the same
                        // index, so the signature list must have at least as many entries as the
                        // data list.
                        for (int i = 0; i < inAppPurchaseDataStringList.size(); i++) {
                            String dataString = inAppPurchaseDataStringList.get(i);
                            String signatureString = inAppSignatureStringList.get(i);

                            try {
                                InAppPurchaseData data = new InAppPurchaseData(dataString);

                                // Make sure purchase state is "success".
                                if (data.getPurchaseState() == 0) {
                                    inAppPurchaseDataList.add(data);
                                    inAppSignature.add(signatureString);
                                } else {
                                    invalidProductsCount_1++;
                                }
                            } catch (JSONException exception) {
                                invalidProductsCount_2++;
                            }
                        }

                        // Reports code 0 with possibly empty lists when no entry qualifies.
                        FinishJob(inAppPurchaseDataList, inAppSignature, invalidProductsCount_1, invalidProductsCount_2, 0, null);
                    } else {
                        FinishJob(null, null, 0, 0, 1402, "One or both objects are null: dataList: " + (inAppPurchaseDataStringList == null) + "; signatureList: " + (inAppSignatureStringList == null));
                    }
                } else {
                    FinishJob(null, null, 0,0, 1401, "Result is null");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogError("RestoreInfo: fail");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();

                    FinishJob(null, null, 0, 0, 1403, "Request failed; status = " + status + "; code: " + returnCode + "; exception: " + apiException);
                } else {
                    FinishJob(null, null, 0, 0, 1404, "Request failed and we have unknown exception: " + e);
                }
            }
        });
    }


    /**
     * Sizes are logged as "null" on failures, where both lists are null and both counts are 0.
     */
    private void FinishJob(List<InAppPurchaseData> ownedPurchases, List<String> ownedPurchasesSignatures, int invalidProductsCount_1, int invalidProductsCount_2, int code, String message) {
        if (message == null) message = "";
        Log("RestoreInfo: result: purchases count = " + (ownedPurchases != null ? ownedPurchases.size() : "null") + ", signatures count = " + (ownedPurchasesSignatures != null ? ownedPurchasesSignatures.size() : "null") + ", notSuccess = " + invalidProductsCount_1 + ", notParsed = " + invalidProductsCount_2 + ", code = " + code + ", message = " + message);
        Listener.OnFinished(ownedPurchases, ownedPurchasesSignatures, invalidProductsCount_1, invalidProductsCount_2, code, message);
        Listener = null;
    }
}
