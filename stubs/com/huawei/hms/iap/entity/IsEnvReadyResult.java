// Stand-in for HMS IAP's environment answer (HMS Core and AppGallery's payment service are absent here).
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
