// Stand-in for HMS IAP's purchase answer: a status whose resolution is the payment screen (HMS Core and AppGallery's payment service are absent here).
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
