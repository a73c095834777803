package com.renririo.platformutils;

import android.content.Intent;
import android.os.Bundle;

/**
 * Lifecycle callbacks of the Unity activity, forwarded by the platform library to each
 * registered listener.
 */
public interface ActivityDelegateListener {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onWindowFocusChanged(boolean hasFocus);

    void onBackPressed();
}
