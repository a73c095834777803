// Stand-in for HMS IAP's entry point (HMS Core and AppGallery's payment service are absent here).
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }
}
