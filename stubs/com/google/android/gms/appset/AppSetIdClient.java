// Stand-in for Google Play services' app set id client (the real one asks the Play services app,
// which this machine lacks): the app set id is a random id made on first request and then kept,
// with the app's scope, answered through a completed task.
package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class AppSetIdClient {

    /** The app set id, made on the first request. */
    public static String appSetId;

    private final Context context;

    AppSetIdClient(Context context) {
        this.context = context;
    }

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        synchronized (AppSetIdClient.class) {
            if (appSetId == null) appSetId = UUID.randomUUID().toString();
            return Tasks.forResult(new AppSetIdInfo(appSetId, AppSetIdInfo.SCOPE_APP));
        }
    }
}
