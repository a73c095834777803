// Stand-in for Adjust's OAID plug-in (no served Adjust version has the API this code calls): once
// readOaid was called, answers the OAID parameters the device publishes ("oaid" and
// "oaid_tracking_enabled", read from the global settings where Huawei's services put them as
// pps_oaid and pps_track_limit), or null when it finds none, as on a device without those services.
package com.adjust.sdk.oaid;

import android.content.Context;
import android.provider.Settings;

import com.adjust.sdk.Logger;

import java.util.HashMap;
import java.util.Map;

public class Util {
    public static Map<String, String> getOaidParameters(Context context, Logger logger) {
        if (!AdjustOaid.isOaidToBeRead) return null;
        String oaid = Settings.Global.getString(context.getContentResolver(), "pps_oaid");
        if (oaid == null || oaid.isEmpty()) {
            logger.debug("No OAID found on this device");
            return null;
        }
        boolean limited = "true".equals(Settings.Global.getString(context.getContentResolver(), "pps_track_limit"));
        Map<String, String> parameters = new HashMap<>();
        parameters.put("oaid", oaid);
        parameters.put("oaid_tracking_enabled", limited ? "0" : "1");
        logger.debug("Read OAID %s, tracking enabled %s", oaid, !limited);
        return parameters;
    }
}
