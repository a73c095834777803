/*
 * Base Unity activity that keeps foreground state in a static flag. It routes incoming intents to
 * MLinksPlugin, and also to PushReceiver when Utils says trampolines are disabled. It builds an
 * optional ActivityEventsListener named in the activity's manifest meta-data and forwards create,
 * new-intent, start and stop events to it. The listener is created in onCreate after
 * super.onCreate, so later callbacks see it. If creation fails, every forward is skipped.
 */
package com.renririo.mlinks;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class MLinksActivity extends UnityPlayerActivity{

    /**
     * Set in onStart and cleared in onStop. Because it is static, it reflects whichever instance
     * last started or stopped.
     */
    private static boolean isActive = false;

    public static boolean IsActive(){
        return isActive;
    }

    /**
     * The meta-data value under this key must be the fully qualified name of a class that
     * implements ActivityEventsListener and has an accessible no-argument constructor.
     */
    private final String MAIN_ACTIVITY_EVENT_LISTENER_KEY = "MAIN_ACTIVITY_EVENT_LISTENER";

    private ActivityEventsListener activityEventsListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivityEventsListener();

        if(activityEventsListener != null){
            activityEventsListener.onCreate(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        // when trampolines are disabled, push intents are handled here
        if(Utils.shouldDisableTrampolines(this)){
            PushReceiver.handlePush(intent);
        }

        MLinksPlugin.HandleIntent(intent);

        if(activityEventsListener != null){
            activityEventsListener.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        isActive = true;

        MLinksPlugin.ActivityStarted();

        // for no trampolines cases, handle the launch intent's push from the activity
        if(Utils.shouldDisableTrampolines(this)) {
            // getIntent is the launch intent, so its push data is handled again on each start, not
            // only the first.
            PushReceiver.handlePush(getIntent());
        }

        if(activityEventsListener != null){
            activityEventsListener.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        if(activityEventsListener != null){
            activityEventsListener.onStop(this);
        }
    }

    private void initActivityEventsListener(){
        Bundle metadataBundle = getMetadataBundle();
        if(metadataBundle != null){
            if(metadataBundle.containsKey(MAIN_ACTIVITY_EVENT_LISTENER_KEY)){
                String activityEvents = metadataBundle.getString(MAIN_ACTIVITY_EVENT_LISTENER_KEY);
                try {
                    Class<?> clazz = Class.forName(activityEvents);
                    // A missing class, a failing constructor or a class that does not implement
                    // the interface throws. The catch logs it and leaves the listener null.
                    activityEventsListener = (ActivityEventsListener) clazz.newInstance();

                    Log.i("[MLinks]", "creted listener : "+activityEvents);

                } catch (Exception e) {
                    Log.e("[MLinks]","events listener creation failed for: "+activityEvents, e);
                    e.printStackTrace();
                }
            }
        }
    }

    private Bundle getMetadataBundle() {
        try {
            ComponentName componentName = new ComponentName(this, this.getClass());
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
            // metaData is null when the activity declares no meta-data, and
            // initActivityEventsListener then skips creating a listener.
            return activityInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("[MLinks]", "no receivers specified");
            e.printStackTrace();
            return null;
        }
    }


}
