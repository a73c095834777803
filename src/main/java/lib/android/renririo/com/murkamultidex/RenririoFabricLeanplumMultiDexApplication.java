/*
 * Extends the multidex-aware application. After the base onCreate, it gives Leanplum the
 * application context, enables Leanplum's activity lifecycle callbacks and starts Fabric with
 * Crashlytics.
 */
package lib.android.renririo.com.murkamultidex;

import com.crashlytics.android.Crashlytics;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;

import io.fabric.sdk.android.Fabric;

public class RenririoFabricLeanplumMultiDexApplication extends RenririoFabricMultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Leanplum.setApplicationContext(this);

        LeanplumActivityHelper.enableLifecycleCallbacks(this);

        Fabric.with(this, new Crashlytics());
    }
}
