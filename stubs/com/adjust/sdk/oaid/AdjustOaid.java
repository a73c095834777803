// Stand-in for Adjust's OAID plug-in (no served Adjust version has the API this code calls):
// readOaid turns on reading the device's OAID.
package com.adjust.sdk.oaid;

import android.content.Context;

public class AdjustOaid {
    public static volatile boolean isOaidToBeRead = false;

    public static void readOaid(Context context) {
        isOaidToBeRead = true;
    }
}
