// Stand-in for Google Play services' base library (it only talks to the Play services app, which
// this machine lacks): the error for "Play services are there but the user must update or enable them".
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
    }
}
