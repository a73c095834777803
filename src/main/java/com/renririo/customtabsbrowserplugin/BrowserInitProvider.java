package com.renririo.customtabsbrowserplugin;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * ContentProvider, который автоматически выполняется ОС при старте приложения.
 * Позволяет установить свои хуки без необходимости вызывать код вручную
 * в onCreate() класса Application.
 */
public class BrowserInitProvider extends ContentProvider {
  @Override
  public boolean onCreate() {
    // Any failure while registering the callbacks is swallowed so app startup continues. Without
    // them, the automatic Custom Tab relaunch does not happen.
    try {
      Application app = (Application) getContext().getApplicationContext();
      app.registerActivityLifecycleCallbacks(new BrowserRelaunchCallbacks());
    } catch (Exception e) {
    }

    // Провайдер должен вернуть true, если он функционирует
    return true;
  }

  /**
   * The data methods are stubs. This provider exists only for its onCreate hook.
   */
  @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
  @Override public String getType(Uri uri) { return null; }
  @Override public Uri insert(Uri uri, ContentValues values) { return null; }
  @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
  @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
