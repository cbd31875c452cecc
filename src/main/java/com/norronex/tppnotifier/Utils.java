/*
 * Switches a broadcast receiver component on or off through the package manager, so the system
 * stops or resumes delivering broadcasts to it. DONT_KILL_APP keeps the running app process alive
 * when the setting changes.
 */
package com.norronex.tppnotifier;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class Utils {
  private static final String TAG = Utils.class.getName();

  public static void disable(Context context,
      Class<? extends BroadcastReceiver> clazz) {
    // The component is identified by this package and the receiver class.
    ComponentName component = new ComponentName(context, clazz);
    Log.v(TAG, "Disabling " + clazz.getName());
    context
        .getPackageManager()
        .setComponentEnabledSetting(component,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
  }

  public static void enable(Context context,
      Class<? extends BroadcastReceiver> clazz) {
    ComponentName component = new ComponentName(context, clazz);
    Log.v(TAG, "Enabling " + clazz.getName());
    PackageManager manager = context.getPackageManager();
    // Same call as disable, with the ENABLED state.
    manager.setComponentEnabledSetting(component,
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        PackageManager.DONT_KILL_APP);
  }
}
