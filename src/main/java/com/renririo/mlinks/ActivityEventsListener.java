/*
 * Callbacks the main activity forwards for its create, new-intent, start and stop lifecycle
 * events.
 */
package com.renririo.mlinks;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventsListener {
    void onCreate(Activity activity);
    void onNewIntent(Activity activity, Intent intent);
    void onStart(Activity activity);
    void onStop(Activity activity);
}
