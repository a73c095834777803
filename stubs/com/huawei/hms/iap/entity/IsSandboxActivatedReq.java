// Stand-in for HMS IAP's sandbox request (HMS Core and AppGallery's payment service are absent here).
package com.huawei.hms.iap.entity;

public class IsSandboxActivatedReq {
}
