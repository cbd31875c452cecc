// Stand-in for Google Play services' GooglePlayServicesUtil: Play services can't run here (see
// README). Play services count as present when the device's package manager holds their package.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
  private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

  public static int isGooglePlayServicesAvailable(Context context) {
    try {
      PackageInfo info = context.getPackageManager()
          .getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, PackageManager.GET_SIGNATURES);
      // Only missing or empty signatures are rejected here; Play services also checks its version,
      // enabled state and signing certificate.
      if (info.signatures == null || info.signatures.length == 0) {
        return ConnectionResult.SERVICE_INVALID;
      }
      return ConnectionResult.SUCCESS;
    } catch (PackageManager.NameNotFoundException e) {
      return ConnectionResult.SERVICE_MISSING;
    }
  }

  public static boolean isUserRecoverableError(int errorCode) {
    return errorCode == ConnectionResult.SERVICE_MISSING
        || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
        || errorCode == ConnectionResult.SERVICE_DISABLED;
  }

  public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
    // errorCode and requestCode are ignored here.
    return new AlertDialog.Builder(activity)
        .setTitle("Google Play services")
        .setMessage("This app needs Google Play services, which are missing from this device.")
        .setPositiveButton(android.R.string.ok, null)
        .create();
  }
}
