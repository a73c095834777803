/*
 * Lazily created singleton that records received Firebase notifications and asks a Transport to
 * send them. updateContext must run before the first sharedInstance call, because the constructor
 * needs that context. Without one it returns early, leaving storage, transport and handler unset.
 * Storage and transport work is posted to one background HandlerThread, so appends, settings
 * updates and send attempts run one at a time in posting order. The transport is built at
 * construction only if a server URL is already stored; otherwise the first init builds it.
 */
package com.renririo.notificationtracking;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class NotificationTrackingService {
  private final static String TAG = "[NTS]/native";
  private static Context context;
  /**
   * Volatile so the double-checked locking in sharedInstance publishes a fully constructed
   * instance to other threads.
   */
  private static volatile NotificationTrackingService instance;

  private Transport NetworkTransport;
  private ServiceStorage Storage;

  private HandlerThread handlerThread;
  private Handler handler;

  public static NotificationTrackingService sharedInstance() {
    if (instance == null) {
      synchronized (NotificationTrackingService.class) {
        if (instance == null) {
          instance = new NotificationTrackingService();
        }
      }
    }
    return instance;
  }

  public static void updateContext(Context appContext) {
    // Only an already-set context is pushed to storage. The first call just records it, and the
    // instance created afterwards picks it up in its constructor.
    if (context != appContext) {
      if (context != null) {
        sharedInstance().updateStorageContext(appContext);
      }
      context = appContext;
    }
  }

  private NotificationTrackingService() {
    if (context == null) {
      Log.e(TAG, "NotificationTrackingService.ctor: no context specified. call NotificationTrackingService.updateContext before usage");
      return;
    }

    Storage = new ServiceStorage(context);

    String serverUrl = Storage.serverUrl();
    // A null or empty stored URL leaves NetworkTransport null until init supplies one.
    if (serverUrl != null && serverUrl.length() != 0) {
      NetworkTransport = new Transport(Storage.isProdMode(), Storage, serverUrl);
    }

    handlerThread = new HandlerThread("storage-handler-thread");
    handlerThread.start();
    // Every posted task runs on this dedicated looper thread, keeping file access off the caller's
    // thread.
    handler = new Handler(handlerThread.getLooper());
  }

  private void updateStorageContext(Context appContext) {
    if (Storage != null) {
      Storage.updateContext(appContext);
    }
  }

  public  void init(final Map<String, Object> metadata, final boolean prodMode, final String url) {
    Log.d(TAG, String.format("NotificationTrackingService.init: metadata=%s, mode=%b, url=%s", metadata, prodMode, url));
    handler.post(new Runnable() {

      @Override
      public void run() {
        // Settings are persisted before the transport is updated or created and a send is tried,
        // all inside one posted task.
        NotificationTrackingService.this.Storage.updateMetadataAndSettings(metadata, prodMode, url);

        if (NotificationTrackingService.this.NetworkTransport != null) {
          NotificationTrackingService.this.NetworkTransport.updateMode(prodMode, url);
        } else {
          NotificationTrackingService.this.NetworkTransport = new Transport(prodMode, Storage, url);
        }

        NetworkTransport.tryToSendData();
      }
    });
  }

  public void notificationReceived(final RemoteMessage remoteMessage) {
    handler.post(new Runnable() {
      public void run() {
        // The data payload and the display fields are stored together; a send is attempted only
        // when a transport exists.
        Storage.appendNotification(remoteMessage.getData(), getNotification(remoteMessage));
        if (NotificationTrackingService.this.NetworkTransport!= null) {
          NotificationTrackingService.this.NetworkTransport.tryToSendData();
        }
      }
    });
  }

  /**
   * Copies only the non-null display fields, converting the image URL and link to strings.
   * Data-only messages yield null, and appendNotification then stores no notification entry.
   */
  private static Map<String, String> getNotification(RemoteMessage remoteMessage) {

    RemoteMessage.Notification remoteNotification = remoteMessage.getNotification();
    if (remoteNotification == null) {
      return null;
    }

    Map<String, String> notification = new HashMap<String, String>();
    if (remoteNotification.getTitle() != null) {
      notification.put("title", remoteNotification.getTitle());
    }
    if (remoteNotification.getBody() != null) {
      notification.put("body", remoteNotification.getBody());
    }
    if (remoteNotification.getIcon() != null) {
      notification.put("icon", remoteNotification.getIcon());
    }
    if (remoteNotification.getImageUrl() != null) {
      notification.put("imageUrl", remoteNotification.getImageUrl().toString());
    }
    if (remoteNotification.getSound() != null) {
      notification.put("sound", remoteNotification.getSound());
    }
    if (remoteNotification.getTag() != null) {
      notification.put("tag", remoteNotification.getTag());
    }
    if (remoteNotification.getColor() != null) {
      notification.put("color", remoteNotification.getColor());
    }
    if (remoteNotification.getClickAction() != null) {
      notification.put("clickAction", remoteNotification.getClickAction());
    }
    if (remoteNotification.getChannelId() != null) {
      notification.put("channelId", remoteNotification.getChannelId());
    }
    if (remoteNotification.getLink() != null) {
      notification.put("link", remoteNotification.getLink().toString());
    }
    if (remoteNotification.getTicker() != null) {
      notification.put("ticker", remoteNotification.getTicker());
    }

    return notification;
  }
}
