package com.renririo.appsetid;

/**
 * Implemented on Unity's side (AndroidJavaProxy). Receives the app set id's scope and id.
 */
public interface IResultCallback {

  void Execute(int scope, String id);
}
