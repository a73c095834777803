/*
 * Exposes static device queries to a Unity game: advertising, App Set and Android ids, a push
 * token, OS and hardware strings, total device RAM and the app's own memory use. The synchronous
 * getters return plain values and fall back to an empty string or zero when a lookup fails. The
 * advertising id, App Set id and push token arrive later through callback objects. Every Android
 * context comes from UnityPlayer.currentActivity, so these calls assume the Unity activity exists.
 */
package com.renririo.deviceinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.unity3d.player.UnityPlayer;

public class DeviceInfoPlugin {

    private static final String TAG = "DeviceInfoPlugin";

    /**
     * Failures before the worker starts, such as a null currentActivity, land in the outer catch
     * and are reported through the same error call as failures of the lookup itself.
     */
    public static void GetAdvertisingIdInfo(AdvertisingIdInfoCallback proxy) {
        try {
            // The application context is read once here on the calling thread and captured by the
            // worker, which never reads currentActivity itself.
            final Context currentContext = UnityPlayer.currentActivity.getApplicationContext();

            // The advertising id lookup blocks, so it runs off the calling thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(currentContext);
                    } catch (Exception exception) {
                        Log.e(TAG, "Failed to get advertising id info", exception);
                        UnityCallbackExtensions.InvokeError(proxy, exception.toString());
                        return;
                    }

                    // A null result is reported as an error rather than passed on, so a success
                    // call always carries non-null info.
                    if (adInfo == null) {
                        UnityCallbackExtensions.InvokeError(proxy, "Advertising id info is null");
                        return;
                    }

                    // Both the success and the error callbacks are invoked from this worker
                    // thread, not from the caller's thread.
                    UnityCallbackExtensions.InvokeSuccess(proxy, adInfo);
                }
            }).start();
        } catch (Exception exception) {
            Log.e(TAG, "Failed to get advertising id info", exception);
            UnityCallbackExtensions.InvokeError(proxy, exception.toString());
        }
    }

    public static String GetAndroidId() {
        try {
            // Any exception, such as one from a null currentActivity, yields an empty string
            // instead of an id.
            return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception exception) {
            Log.e(TAG, "Fail get Android Id", exception);
            return "";
        }
    }

    public static String GetOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int GetSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String GetDeviceModel() {
        return Build.MODEL;
    }

    public static String GetDeviceVendor() {
        return Build.MANUFACTURER;
    }

    /**
     * Only a success listener is attached, so the callback is called only when the lookup succeeds
     * and there is no error path here.
     */
    public static void GetAppSetIdInfo(AppSetIdInfoCallback callback) {
        AppSetIdClient client = AppSet.getClient(UnityPlayer.currentActivity.getApplicationContext());
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();

        task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
            @Override
            public void onSuccess(AppSetIdInfo info) {
                final int scope = info.getScope();
                final String id = info.getId();

                // The values are copied into finals above so the runnable can use them, and
                // callback.OnSuccess then runs on the activity's UI thread.
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.OnSuccess(scope, id);
                    }
                });
            }
        });
    }

    public static void GetNotificationToken(final UnityCallback callback) {
        try {
            // Exceptions thrown while starting the request are reported by the outer catch, while
            // failures of the request itself come back in onComplete.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "Failed to get push token", task.getException());
                        UnityCallbackExtensions.InvokeError(callback, task.getException().toString());
                        return;
                    }

                    InstanceIdResult result = task.getResult();
                    String token = result.getToken();
                    UnityCallbackExtensions.InvokeSuccess(callback, token);
                }
            });
        } catch (Exception exception) {
            Log.e(TAG, "Failed to get push token", exception);
            UnityCallbackExtensions.InvokeError(callback, exception.toString());
        }
    }

    /**
     * Returns total device memory in mebibytes, or 0 if there is no activity, no application
     * context or the query throws.
     */
    public static long GetRamTotal() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) return 0;

        Context context = activity.getApplicationContext();
        if (context == null) return 0;

        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes, and dividing by 1048576 (2^20) gives whole MiB, e.g.
            // 4294967296 bytes gives 4096.
            return memoryInfo.totalMem / 1048576L;
        } catch (Exception exception) {
            Log.e(TAG, "Failed to get device RAM total", exception);
        }

        return 0;
    }

    public static int GetAppRamUsage() {
        try {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            // getTotalPss reports kilobytes for this process, and integer division by 1024 gives
            // whole MiB rounded down, e.g. 150000 KB gives 146.
            return memoryInfo.getTotalPss() / 1024;
        } catch (Exception exception) {
            Log.e(TAG, "Failed to get app RAM usage", exception);
        }

        return 0;
    }

}
