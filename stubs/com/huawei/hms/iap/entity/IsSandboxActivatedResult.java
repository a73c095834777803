// Stand-in for HMS IAP's sandbox answer (HMS Core and AppGallery's payment service are absent here).
package com.huawei.hms.iap.entity;

public class IsSandboxActivatedResult {
    private final boolean isSandboxUser;
    private final boolean isSandboxApk;

    public IsSandboxActivatedResult(boolean isSandboxUser, boolean isSandboxApk) {
        this.isSandboxUser = isSandboxUser;
        this.isSandboxApk = isSandboxApk;
    }

    public boolean getIsSandboxUser() {
        return isSandboxUser;
    }

    public boolean getIsSandboxApk() {
        return isSandboxApk;
    }
}
