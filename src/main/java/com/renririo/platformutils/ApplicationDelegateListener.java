package com.renririo.platformutils;

import android.app.Application;
import android.content.res.Configuration;

/**
 * Application callbacks, forwarded by the platform library to each registered listener. The
 * application may be null.
 */
public interface ApplicationDelegateListener {
    void onCreate(Application application);

    void onTerminate(Application application);

    void onConfigurationChanged(Application application, Configuration configuration);
}
