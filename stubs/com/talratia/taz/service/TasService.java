package com.talratia.taz.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Stand-in for the TAS library's background service. Its periodic checks run in the native library,
 * which is not on this machine, so started or scheduled it does nothing.
 */
public class TasService extends Service {

  /** From Android 8, which limits background services, the work runs as a scheduled job. */
  public static boolean useJobService(Context context) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
