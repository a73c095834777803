// Stand-in for Google Play services' tasks library (its clients here are stand-ins too).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
