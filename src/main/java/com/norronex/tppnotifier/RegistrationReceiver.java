/*
 * Turns each received broadcast into an explicit start of RegistrationService that carries the
 * intent's contents along.
 */
package com.norronex.tppnotifier;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Forwards the register request and the push service's registration broadcast unchanged to
 * RegistrationService and holds it wakeful until the service completes it.
 */
public class RegistrationReceiver extends WakefulBroadcastReceiver {
  private static String TAG = RegistrationReceiver.class.getName();

  @Override
  public void onReceive(Context context, Intent intent) {
    // Copying keeps the action and extras for the service, and setClass retargets only the copy,
    // leaving the received intent as it was.
    Intent registration = new Intent(intent);
    registration.setClass(context, RegistrationService.class);
    Log.v(TAG, "Received intent " + intent.getAction());
    startWakefulService(context, registration);
  }
}
