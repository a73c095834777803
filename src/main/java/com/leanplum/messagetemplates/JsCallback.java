/*
 * Bridges JavaScript in a web view to native actions. notify closes the owning message dialog when
 * it receives the "closePopup" token. Any other string is parsed as a URL and opened with an
 * ACTION_VIEW intent started from the context passed to the constructor.
 */
package com.leanplum.messagetemplates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.leanplum.Leanplum;
import com.leanplum.messagetemplates.controllers.BaseController;

public class JsCallback {
    private Context context;
    BaseController msgDialog;

    public JsCallback(Context context, BaseController msgDialog) {
        this.context = context;
        this.msgDialog = msgDialog;
    }

    @JavascriptInterface
    public void notify(String what) {
        Log.i("Leanplum", "webview text notification: " + what);
        if("closePopup".equals(what)) {
            msgDialog.cancel();
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(what));

            // The new-task flag depends on Leanplum's stored context, not on the context field
            // used to start the activity.
            if(!(Leanplum.getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch(Exception e) {
            Log.e("Leanplum", "openUrl from webview exception: url=" + what, e);
        }
    }
}
