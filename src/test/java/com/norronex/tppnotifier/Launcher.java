/*
 * Runs the app's start-up under Robolectric from a plain main method. A system property carries
 * the chosen Play services state into the single test. The test installs the matching package,
 * builds MainActivity, runs the services it queued and prints what the user would see. The other
 * tests reuse installPlayServices and runStartedServices to prepare the device and to finish
 * queued service work before they assert.
 */
package com.norronex.tppnotifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does, with Robolectric as its host: MainActivity goes through create
 * and resume, then the services that it started run, and what a user sees is printed.
 *
 * mvn -q test-compile exec:java [-Dexec.args=present|invalid]   (Play services: missing if unsaid)
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
  public static void main(String[] args) {
    // Any argument other than missing installs the package, and it is signed only for present, so
    // invalid gives an unsigned one.
    System.setProperty("launcher.playServices", args.length > 0 ? args[0] : "missing");
    Result result = new JUnitCore().run(Launcher.class);
    result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void launch() {
    String playServices = System.getProperty("launcher.playServices");
    // When launch runs as an ordinary test the property is null, which installs an unsigned
    // package.
    if (!"missing".equals(playServices)) {
      installPlayServices("present".equals(playServices));
    }
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Services started during setup are only recorded, so they are run here before their results
    // are printed.
    runStartedServices();

    PreferenceScreen screen = activity.getPreferenceScreen();
    System.out.println("Settings:");
    for (int i = 0; i < screen.getPreferenceCount(); i++) {
      System.out.println("  " + screen.getPreference(i).getTitle() + ": " + screen.getPreference(i).getSummary());
    }
    Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
    activity.onCreateOptionsMenu(menu);
    System.out.println("Menu:");
    for (int i = 0; i < menu.size(); i++) {
      System.out.println("  " + menu.getItem(i).getTitle());
    }
    // getLatestDialog is null when no dialog was ever created, and a dismissed dialog is skipped.
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": "
          + shadowOf((AlertDialog) dialog).getMessage());
    }
    NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    System.out.println("Notifications:");
    for (Notification notification : shadowOf(manager).getAllNotifications()) {
      System.out.println("  " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
          + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
  }

  /** Puts Play services on the device: signed, or with no signing certificate. */
  static void installPlayServices(boolean signed) {
    PackageInfo info = new PackageInfo();
    info.packageName = "com.google.android.gms";
    if (signed) {
      // The shown GooglePlayServicesUtil checks only that a signature exists, so its content does
      // not matter; without one it reports SERVICE_INVALID.
      info.signatures = new Signature[] { new Signature("0102") };
    }
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
  }

  /** Runs each service that the app has started, as the system would, until none is left. */
  static void runStartedServices() {
    Application application = RuntimeEnvironment.getApplication();
    Intent intent;
    // getNextStartedService removes the intent it returns, and services started while one runs
    // join the queue, so the loop ends once a pass starts nothing new.
    while ((intent = shadowOf(application).getNextStartedService()) != null) {
      // Any component that is not UpdateService is handled as RegistrationService.
      if (intent.getComponent().getClassName().equals(UpdateService.class.getName())) {
        // onHandleIntent runs on this thread, so each service's work is done before the next
        // intent is taken.
        Robolectric.buildIntentService(UpdateService.class, intent).create().get().onHandleIntent(intent);
      } else {
        Robolectric.buildIntentService(RegistrationService.class, intent).create().get().onHandleIntent(intent);
      }
    }
  }
}
