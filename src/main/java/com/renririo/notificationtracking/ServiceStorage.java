/*
 * Keeps notification-tracking state as one JSON object in a private app file. Every call reads the
 * whole file, changes a key and writes it back. The object holds metadata, server URL, production
 * flag, last send time in epoch milliseconds, and a queue of notifications. Each queued entry
 * holds a data map, optional display fields and a delivery time. Entries are appended at the end
 * and removed from the front, so the queue is first in, first out. There is no locking, so calls
 * must come from one thread, as NotificationTrackingService's handler ensures; concurrent
 * read-modify-write cycles would lose updates.
 */
package com.renririo.notificationtracking;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
* Simple storage based on FileIO operations with JSON data serialization
*
* Data:
* metadata
* serverUrl
* isProdMode
* lastSendTime
* notifications (userInfo, notification, deliveryTime)
* */
public class ServiceStorage {
  private static final String TAG = "[NTS]/native";
  private static final String STORAGE_FILE = "notificationTrackingStorage.json";
  private static final String STORAGE_KEY_IS_PROD_MODE = "__nts_isProdMode";
  private static final String STORAGE_KEY_METADATA = "__nts_metadata";
  private static final String STORAGE_KEY_NOTIFICATIONS = "__nts_notifications";
  private static final String STORAGE_KEY_SERVER_URL = "__nts_serverUrl";
  private static final String STORAGE_KEY_LAST_SEND_TIME = "__nts_lastSendTime";

  public static final String METADATA_KEY_PLATFORM = "params.platform";
  public static final String METADATA_KEY_PROJECT = "params.project";
  public static final String METADATA_KEY_DEVICE_ID = "params.udid";
  public static final String METADATA_KEY_ADVERTISEMENT_ID = "params.gaid";

  private Context context;

  public ServiceStorage(Context context) {
    updateContext(context);
  }

  public void updateContext(Context appContext) {
    context = appContext;
  }

  public void appendNotification(Map<String, String> userInfo, Map<String, String> notification) {
    Log.d(TAG, "ServiceStorage.appendNotification: userInfo: " + userInfo + ", notification: " + notification);
    Map<String, Object> storage = readStorage();
    // A fresh or emptied storage has no list yet, so a new one is started here.
    List notifications = (List) storage.get(STORAGE_KEY_NOTIFICATIONS);
    if (notifications == null) {
      notifications = new ArrayList();
    }

    Map notificationMap = new HashMap();
    if (userInfo != null) {
      notificationMap.put("userInfo", userInfo);
    }
    if (notification != null) {
      notificationMap.put("notification", notification);
    }
    // Milliseconds since the epoch at the moment of storing, taken from the device clock.
    notificationMap.put("deliveryTime", new Date().getTime());

    notifications.add(notificationMap);
    storage.put(STORAGE_KEY_NOTIFICATIONS, notifications);
    writeStorage(storage);
  }

  public List<Map<String, Object>> getNotifications() {
    Map<String, Object> storage = readStorage();
    List notifications = (List) storage.get(STORAGE_KEY_NOTIFICATIONS);
    return notifications;
  }

  public void removeNotifications(int count) {
    // A zero or negative count is a no-op, and no file is read or written.
    if (count <= 0) return;

    Map<String, Object> storage = readStorage();
    List notifications = (List) storage.get(STORAGE_KEY_NOTIFICATIONS);
    if (notifications == null) return;

    int totalCount = notifications.size();
    Log.d(TAG, String.format("ServiceStorage.removeNotifications: %d from %d", count, totalCount));
    // Example: removing 2 from 5 queued entries drops the two oldest and keeps three; removing 7
    // from 5 empties the list.
    if (count >= totalCount) {
      notifications.clear();
    } else {
      while (count > 0) {
        --count;
        notifications.remove(0);
      }
    }

    storage.put(STORAGE_KEY_NOTIFICATIONS, notifications);
    writeStorage(storage);
  }

  public void updateMetadataAndSettings(Map<String, Object> metadata, boolean isProdMode, String serverUrl) {
    Log.d(TAG, String.format("ServiceStorage.updateMetadataAndSettings: metadata=%s: isProdMode=%b, serverUrl=%s", metadata, isProdMode, serverUrl));
    Map<String, Object>storage = readStorage();
    // All three settings replace their previous values in one write.
    storage.put(STORAGE_KEY_METADATA, metadata);
    storage.put(STORAGE_KEY_SERVER_URL, serverUrl);
    storage.put(STORAGE_KEY_IS_PROD_MODE, isProdMode);
    writeStorage(storage);
  }

  public Map<String, Object> getMetadata() {
    Map<String, Object>storage = readStorage();
    return (Map<String, Object>)storage.get(STORAGE_KEY_METADATA);
  }

  public boolean isProdMode() {
    Map<String, Object> storage = readStorage();
    return (boolean)storage.get(STORAGE_KEY_IS_PROD_MODE);
  }

  public String serverUrl() {
    Map<String, Object> storage = readStorage();
    return (String)storage.get(STORAGE_KEY_SERVER_URL);
  }

  public Date lastSendTime() {
    Map<String, Object> storage = readStorage();
    Object value = storage.get(STORAGE_KEY_LAST_SEND_TIME);
    if (value != null) {
      // setLastSendTime stores a long; when nothing is stored yet, the epoch start (time 0) is
      // returned.
      return new Date((Long)value);
    }
    return new Date(0);
  }

  public void setLastSendTime(Date time) {
    Map<String, Object> storage = readStorage();
    storage.put(STORAGE_KEY_LAST_SEND_TIME, time.getTime());
    writeStorage(storage);
  }

  private Map<String, Object> readStorage() {
    try {
      // Reads from the app's private files directory. A missing file is the normal first-run case
      // and is not logged as an error.
      FileInputStream stream = context.openFileInput(STORAGE_FILE);
      String content = readAllText(stream);
      stream.close();
      Map<String, Object> storage = (Map<String, Object>)JsonConverter.fromJson(content);
      if (storage != null) {
        return storage;
      }
    } catch (FileNotFoundException ex) {
    } catch (IOException ioException) {
      Log.e(TAG, "ServiceStorage.readStorage: io exception", ioException);
    }
    Log.d(TAG, "ServiceStorage.readStorage: empty storage was created.");
    // Also reached when the content converts to null; each such read gets a new mutable map, so
    // callers can add keys and write it back.
    return new HashMap<String, Object>();
  }

  private void writeStorage(Map<String, Object>storage) {
    String content = JsonConverter.toJson(storage);
    // Falls back to an empty JSON object so the file is never left empty.
    if (content == null || content.length() == 0) {
      content = "{}";
    }
    try {
      // MODE_PRIVATE truncates and replaces the whole file on each write.
      FileOutputStream stream = context.openFileOutput(STORAGE_FILE, Context.MODE_PRIVATE);
      writeAllText(stream, content);
      stream.close();
    } catch (FileNotFoundException ex) {
      Log.e(TAG, "ServiceStorage.writeStorage: STORAGE_FILE not found.", ex);
    } catch (IOException ex) {
      Log.e(TAG, "ServiceStorage.writeStorage: io exception", ex);
    }
  }

  private String readAllText(FileInputStream stream) throws IOException {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    // Reads in 1024-byte chunks into memory until end of stream, then decodes as UTF-8 to match
    // writeAllText.
    byte[] buffer = new byte[1024];
    int length = 0;
    while ((length = stream.read(buffer)) != -1) {
      byteStream.write(buffer, 0, length);
    }
    return new String(byteStream.toByteArray(), "UTF-8");
  }

  private void writeAllText(FileOutputStream stream, String content) throws IOException {
    stream.write(content.getBytes("UTF-8"));
  }
}
