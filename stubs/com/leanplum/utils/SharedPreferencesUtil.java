// Stand-in for Leanplum's shared-preferences helper (Leanplum's SDK is not served in a version with
// this API): writes an editor's pending changes to its preferences file.
package com.leanplum.utils;

import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    public static void commitChanges(SharedPreferences.Editor editor) {
        editor.commit();
    }
}
