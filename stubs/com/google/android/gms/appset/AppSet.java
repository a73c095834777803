// Stand-in for Google Play services' app set id library (the real one asks the Play services app,
// which this machine lacks): hands out the client.
package com.google.android.gms.appset;

import android.content.Context;

public class AppSet {
    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient(context);
    }
}
