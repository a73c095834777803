// Stand-in for Fabric (Fabric is shut down and its library is not served): with() keeps the
// application context and the kits it is asked to start, so a run can see them.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    public static Context context;
    public static final List<Kit> kits = new ArrayList<Kit>();

    public static void with(Context ctx, Kit... started) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        kits.addAll(Arrays.asList(started));
    }
}
