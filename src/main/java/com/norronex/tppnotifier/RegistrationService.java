/*
 * Registers the device for push delivery once per installed app version and reports the
 * registration ID to a server. onHandleIntent compares the version code stored in default shared
 * preferences with the current package version and stops early when they match. Otherwise it takes
 * the ID from a registration intent's extra or asks GCM for one, then posts it as JSON. The
 * version code is stored only after an HTTP 200, so a failed post is retried on the next intent.
 * Each early return and the normal end release the wakeful intent through
 * PushReceiver.completeWakefulIntent.
 */
package com.norronex.tppnotifier;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class RegistrationService extends IntentService {
  private static final String TAG = RegistrationService.class.getName();
  private static final String EXTRA_REGISTRATION_ID = "registration_id";
  private static final String POST_CONTENT_TYPE = "application/json";
  /**
   * The registration ID is put into the _id field by String.format with no escaping.
   */
  private static final String POST_JSON = "{\"_id\": \"%s\"}";
  
  public RegistrationService() {
    super("RegistrationService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(this);
    // Reads 0 when no version has been stored yet. The equals call below boxes info.versionCode,
    // so the two are compared by value.
    Integer oldVersionCode = preferences.getInt(
        getString(R.string.version), 0);
    PackageInfo info;
    try {
      info = getPackageManager().getPackageInfo(getPackageName(), 0);
      if (oldVersionCode.equals(info.versionCode)) {
        PushReceiver.completeWakefulIntent(intent);
        return;
      }
      
      String id = null;
      String action = intent.getAction();
      // When Play services are available and can_push has never been written, the update
      // preference is set to update_push. commit writes it synchronously.
      if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS &&
              !preferences.contains(getString(R.string.can_push))) {
          preferences.edit().putString(getString(R.string.update), getString(R.string.update_push)).commit();
      }
      // A registration action carries the ID in its extra. Any other action makes an explicit,
      // blocking GCM register call instead.
      if (action.equals(getString(R.string.action_registration))) {
        id = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        
        // No registration id in the intent
        if (id == null) {
          PushReceiver.completeWakefulIntent(intent);
          return;
        }
      } else {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
          PushReceiver.completeWakefulIntent(intent);
          return;
        }

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        try {
          // If this throws IOException, id stays null, so nothing is posted and the version is not
          // stored.
          id = gcm.register(getString(R.string.gcm_senderid));
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      
      if (id != null) {
        Log.v(TAG, "Registered with GCM: " + id);
        String json = String.format(POST_JSON, id);
        String url = getString(R.string.reg_url);
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", POST_CONTENT_TYPE);
        try {
          post.setEntity(new StringEntity(json));
          HttpResponse response = client.execute(post);
          if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            // Any other status leaves the version unrecorded, so the next run registers and posts
            // again.
            preferences.edit().putInt(getString(R.string.version), info.versionCode).commit();
          }
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          // Runs in finally so the connection manager is released whether or not execute threw.
          client.getConnectionManager().shutdown();
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      // If the app's own package can't be found, registration is skipped, but the wakeful intent
      // is still completed below.
      e.printStackTrace();
    }
    PushReceiver.completeWakefulIntent(intent);
  }

}
