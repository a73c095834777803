/*
 * Fetches the App Set ID through Google Play services and hands its scope and id to the caller's
 * callback on the main thread; a separate static flag controls debug logging of the received
 * value.
 */
package com.renririo.appsetid;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

public class AppSetIdReceiver {

  private static boolean isLogsEnabled;

  public static void setLogsEnabled(int enabled) {
    // Any non-zero value turns logging on; zero turns it off.
    isLogsEnabled = enabled != 0;
  }

  public static void getAppSetId(Context context, IResultCallback resultCallback) {
    AppSetIdClient client = AppSet.getClient(context.getApplicationContext());
    OnSuccessListener<AppSetIdInfo> successListener = new OnSuccessListener<AppSetIdInfo>() {
      @Override
      public void onSuccess(AppSetIdInfo appSetInfo) {
        int scope = appSetInfo.getScope();
        String id = appSetInfo.getId();

        if (isLogsEnabled)
          Log.d("[AppSetId]", "[AppSetId] id received: id=" + id + ", scope=" + scope);

        // Posting to the context's main looper delivers the result on the main thread, in a later
        // message.
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            resultCallback.Execute(scope, id);
          }
        });
      }
    };
    // Only success is listened for, so on failure the callback is never called.
    client.getAppSetIdInfo().addOnSuccessListener(successListener);
  }
}
