// Stand-in for Helpshift's Unity proxy (Helpshift's SDK is not served in a version with this API):
// keeps each push it is handed so a run or a test can read it.
package com.helpshift.unityproxy;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HelpshiftUnity {
    public static final List<Map<String, String>> handledPushes = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static void handlePush(Context context, Map<String, String> data) {
        handledPushes.add(data);
    }
}
