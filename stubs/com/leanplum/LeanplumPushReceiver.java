// Stand-in for Leanplum's push-open receiver (no served Leanplum version has the API this code
// calls): it keeps each push intent it receives and opens the app with the push's extras.
package com.leanplum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeanplumPushReceiver extends BroadcastReceiver {
    public static final List<Intent> received = Collections.synchronizedList(new ArrayList<Intent>());

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            if (intent.getExtras() != null)
                launch.putExtras(intent.getExtras());
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
