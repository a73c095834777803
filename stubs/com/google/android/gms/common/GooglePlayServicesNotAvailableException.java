// Stand-in for Google Play services' base library (it only talks to the Play services app, which
// this machine lacks): the error for "Play services are not on this device".
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, error " + errorCode);
        this.errorCode = errorCode;
    }
}
