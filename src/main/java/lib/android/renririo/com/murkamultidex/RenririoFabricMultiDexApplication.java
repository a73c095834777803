/*
 * Application that installs androidx multidex in attachBaseContext only when the library's classes
 * can be loaded. This lets the app start without that library.
 */
package lib.android.renririo.com.murkamultidex;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

public class RenririoFabricMultiDexApplication extends Application {

    protected boolean MultiDexPresent = false;
    protected boolean MultiDexChecked = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        if (hasMultiDex()) {
            MultiDex.install(this);
        }
    }

    private boolean hasMultiDex() {

        // The class lookup runs once per instance. MultiDexChecked caches its outcome in
        // MultiDexPresent for later calls.
        if (!MultiDexChecked) {
            MultiDexPresent = false;

            try {
                // Loading MultiDexApplication serves as the probe. If the class is absent, the
                // exception leaves the flag false.
                Class.forName("androidx.multidex.MultiDexApplication");
                MultiDexPresent = true;
            } catch (ClassNotFoundException e) {
                MultiDexPresent = false;
            }

            MultiDexChecked = true;

            Log.v("MultiDexLib", "Updated MultiDex library status. MultiDex is present? = " + MultiDexPresent);
        }

        return MultiDexPresent;
    }
}
