/*
 * Forwards each broadcast it receives to UpdateService, copying its action and extras, under a
 * wake lock. UpdateService releases that lock by calling completeWakefulIntent when it finishes.
 */
package com.norronex.tppnotifier;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class UpdateReceiver extends WakefulBroadcastReceiver {
  private static String TAG = UpdateReceiver.class.getName();

  @Override
  public void onReceive(Context context, Intent intent) {
    Intent updater = new Intent(intent);
    updater.setClass(context, UpdateService.class);
    Log.v(TAG, "Received intent " + intent.getAction());
    startWakefulService(context, updater);
  }
}
