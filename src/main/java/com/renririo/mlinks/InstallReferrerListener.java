package com.renririo.mlinks;

/**
 * Receives the result of InstallReferrerLoader: the install referrer, or null when it could not be
 * read.
 */
public interface InstallReferrerListener {
    void onHandleReferrer(String referrerUrl);
}
