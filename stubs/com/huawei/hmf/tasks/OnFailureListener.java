// Stand-in for HMS Core's task failure listener (HMS Core is absent here).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
