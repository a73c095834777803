/*
 * Receives HMS push callbacks and forwards each, with the application context, to one
 * LeanplumHmsHandler created with the service; onCreate runs the superclass setup first.
 */
package com.leanplum;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

/**
 * Service for integrating Leanplum with HMS messaging.
 */
public class LeanplumHmsMessageService extends HmsMessageService {
  /**
   * Held for the service's whole life, so all three callbacks reach the same handler.
   */
  private final LeanplumHmsHandler handler = new LeanplumHmsHandler();

  @Override
  public void onCreate() {
    super.onCreate();
    handler.onCreate(getApplicationContext());
  }

  @Override
  public void onNewToken(String token) {
    handler.onNewToken(token, getApplicationContext());
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    handler.onMessageReceived(message, getApplicationContext());
  }
}
