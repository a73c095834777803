/*
 * Fetches product details of one price type for a list of product ids, and reports the list with a
 * result code to a listener. RequestProductsOfType validates the type, builds the request and
 * starts the asynchronous obtainProductInfo call, whose callbacks end in FinishJob. Success passes
 * the service's product list with code 0. Failures pass a null list with 1101 for a bad type, 1102
 * for an IapApiException and 1103 otherwise.
 */
package com.renririo.huawei.payments.jobs;

import android.app.Activity;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.renririo.huawei.payments.listeners.IRequestProductsListJobResultListener;

import java.util.List;

public class RequestProductsListJob extends BaseJob<IRequestProductsListJobResultListener> {
    public RequestProductsListJob(Activity mainActivity, boolean enableLogs) {
        super(mainActivity, enableLogs);
    }


    public void RequestProductsOfType(List<String> productsToRequest, int productType, IRequestProductsListJobResultListener resultListener) {
        Listener = resultListener;
        Log("ProductsInfo: creating job");

        // Supported price types: 0 - consumable, 1 - non-consumable, 2 - subscription.
        if (productType != 0 && productType != 1 && productType != 2) {
            // A type outside 0 to 2 is rejected locally; for example, 5 gives 1101, and no request
            // is sent.
            FinishJob(null, 1101, "Unknown product type: " + productType);
            return;
        }

        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(productType);
        req.setProductIds(productsToRequest);
        Task<ProductInfoResult> task = Iap.getIapClient(MainActivity).obtainProductInfo(req);

        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                Log("ProductsInfo: success");
                List<ProductInfo> skuList = result.getProductInfoList();
                // The list is forwarded as returned, and FinishJob turns the null message into an
                // empty string.
                FinishJob(skuList, 0, null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogError("ProductsInfo: fail");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();

                    FinishJob(null, 1102, "Request failed; code: " + returnCode + "; exception: " + apiException);
                } else {
                    FinishJob(null, 1103, "Request failed and we have unknown exception: " + e);
                }
            }
        });
    }


    /**
     * Logs the count, or "null" when there is no list, then delivers the result once and clears
     * the listener.
     */
    private void FinishJob(List<ProductInfo> productsInfo, int code, String message) {
        if (message == null) message = "";
        Log("ProductsInfo: result: infos count = " + (productsInfo != null ? productsInfo.size() : "null") + ", code = " + code + ", message = " + message);
        Listener.OnFinished(productsInfo, code, message);
        Listener = null;
    }
}
