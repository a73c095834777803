// Stand-in for HMS Core's task success listener (HMS Core is absent here).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
