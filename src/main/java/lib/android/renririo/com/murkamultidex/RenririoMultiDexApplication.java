package lib.android.renririo.com.murkamultidex;

import androidx.multidex.MultiDexApplication;

/**
 * Adds nothing to MultiDexApplication. It always needs androidx multidex, whereas
 * RenririoFabricMultiDexApplication checks for it first.
 */
public class RenririoMultiDexApplication extends MultiDexApplication {
}
