/*
 * Started service only: onBind returns null, so a client that binds to it receives no IBinder.
 */
package com.selsavik.hubalek.battery.core.components.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that MainActivity starts on each launch
 */
public class MainService extends Service{

  @Override
  public IBinder onBind(Intent intent){
    return null;
  }
}
