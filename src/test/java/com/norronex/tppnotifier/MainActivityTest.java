/*
 * Checks MainActivity's first start under the three Play services states that
 * Launcher.installPlayServices can set up: signed, absent and unsigned. Each case asserts the
 * update choices offered and stored, the can_push flag, the broadcasts sent and the error dialog.
 * A final test checks that a menu item opens its URL. Robolectric gives every test a fresh
 * application, so preferences and broadcasts begin empty.
 */
package com.norronex.tppnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

  private MainActivity open() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /**
   * Actions of all broadcasts sent so far, in order.
   */
  private List<String> broadcasts() {
    return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
  }

  @Test
  public void playServicesPresentRegistersAndChoosesPushTheFirstTime() {
    Launcher.installPlayServices(true);
    MainActivity activity = open();

    assertEquals(8, activity.getPreferenceScreen().getPreferenceCount());
    assertTrue(broadcasts().contains(app.getString(R.string.action_register)));
    assertFalse(broadcasts().contains(app.getString(R.string.action_service)));
    // Nothing was stored before, so the first start is expected to pick 0, which is shown as Push.
    assertEquals("0", preferences.getString("update", null));
    assertEquals("Push", activity.findPreference("update").getSummary());
    assertEquals("All notifications", activity.findPreference("notification").getSummary());
    assertEquals(app.getString(R.string.ringtone_none), activity.findPreference("ringtone").getSummary());
  }

  @Test
  public void playServicesMissingShowsTheErrorDialogAndKeepsPush() {
    // No package is installed, so the availability check reports SERVICE_MISSING; the test expects
    // the dialog, six update entries and can_push still true.
    MainActivity activity = open();

    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(6, ((ListPreference) activity.findPreference("update")).getEntries().length);
    assertTrue(preferences.getBoolean("can_push", false));
  }

  @Test
  public void playServicesInvalidDropsPushAndFallsBackToFiveMinutes() {
    Launcher.installPlayServices(false);
    // A stored Push choice must be replaced: with an unsigned package the list drops to five
    // entries and update falls back to 300000.
    preferences.edit().putString("update", "0").commit();
    MainActivity activity = open();

    ListPreference update = (ListPreference) activity.findPreference("update");
    assertEquals(5, update.getEntries().length);
    assertEquals("300000", preferences.getString("update", null));
    assertEquals("Every 5 minutes", update.getSummary());
    assertFalse(preferences.getBoolean("can_push", true));
    assertTrue(broadcasts().contains(app.getString(R.string.action_service)));
    assertFalse(broadcasts().contains(app.getString(R.string.action_register)));
  }

  @Test
  public void aMenuItemOpensItsUrlInABrowser() {
    MainActivity activity = open();
    // The browser is not launched; Robolectric records the started intent for
    // getNextStartedActivity to return.
    shadowOf(activity).clickMenuItem(R.id.stream);

    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals(app.getString(R.string.stream_url), browser.getDataString());
  }
}
