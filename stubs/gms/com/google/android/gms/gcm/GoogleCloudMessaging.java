// Stand-in for Google Play services' GoogleCloudMessaging: Google's push service can't be had here
// (see README). register hands out a new id while Play services are present on the device.
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
  private final Context context;

  private GoogleCloudMessaging(Context context) {
    this.context = context;
  }

  public static GoogleCloudMessaging getInstance(Context context) {
    return new GoogleCloudMessaging(context);
  }

  public String register(String... senderIds) throws IOException {
    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
      throw new IOException("SERVICE_NOT_AVAILABLE");
    }
    // The id is made locally from the first sender id and a UUID, not fetched from Google's
    // servers.
    return senderIds[0] + ":" + UUID.randomUUID();
  }
}
