/*
 * Checks that the application Robolectric builds from the manifest is
 * RenririoFabricLeanplumMultiDexApplication and that it has run its multidex check, set itself as
 * Leanplum's and Fabric's context, and added Crashlytics as the last Fabric kit. It also checks
 * that a newly set-up activity becomes Leanplum's current one.
 */
package lib.android.renririo.com.murkamultidex;

import static org.junit.Assert.*;

import com.crashlytics.android.Crashlytics;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.renririo.android.core.RenririoUnityActivity;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenririoFabricLeanplumMultiDexApplicationTest {
    @Test
    public void manifestApplicationInstallsMultiDexLeanplumAndFabric() {
        RenririoFabricLeanplumMultiDexApplication app =
                (RenririoFabricLeanplumMultiDexApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.MultiDexChecked);
        assertTrue(app.MultiDexPresent);
        assertSame(app, Leanplum.getContext());
        assertSame(app, Fabric.context);
        assertTrue(Fabric.kits.get(Fabric.kits.size() - 1) instanceof Crashlytics);

        // setup runs the activity through create, start and resume, which is enough to register it
        // as current.
        RenririoUnityActivity activity = Robolectric.buildActivity(RenririoUnityActivity.class).setup().get();
        assertSame(activity, LeanplumActivityHelper.currentActivity);
    }
}
