// Stand-in for the Java side of Leanplum's Unity bridge (Leanplum's SDK is not served in a version
// with this API): keeps the application it is initialised with.
package com.leanplum;

import android.app.Application;

public class LeanplumUnity {
    public static volatile Application application;

    public static void initialize(Application app) {
        application = app;
    }
}
