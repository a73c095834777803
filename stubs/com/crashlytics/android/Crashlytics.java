// Stand-in for Fabric's Crashlytics kit (Fabric is shut down and its library is not served): the
// kit handed to Fabric.with.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
