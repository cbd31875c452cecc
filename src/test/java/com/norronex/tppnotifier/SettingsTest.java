/*
 * Checks the side effects of MainActivity's preference listeners. service and update switch the
 * AlarmReceiver component and the repeating alarm, notification and combined repost stored
 * updates, and AlarmReceiver reacts to boot and connectivity broadcasts. change imitates the
 * settings screen by asking a preference's listener first and storing the value only if the
 * listener agrees, so each test sees effects in the order a user would cause them. Every test
 * starts with signed Play services and a freshly set up MainActivity.
 */
package com.norronex.tppnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
  private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
  private final NotificationManager notifications =
      (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
  private MainActivity activity;

  @Before
  public void open() {
    Launcher.installPlayServices(true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Changes a setting as the screen does when a user picks a value. */
  private Preference change(String key, Object value) {
    Preference preference = activity.findPreference(key);
    // As with Preference, a listener that returns false leaves the old value stored.
    if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
      // TwoStatePreference covers check boxes and switches; any other key is assumed to be a
      // ListPreference.
      if (preference instanceof TwoStatePreference) {
        ((TwoStatePreference) preference).setChecked((Boolean) value);
      } else {
        ((ListPreference) preference).setValue((String) value);
      }
    }
    return preference;
  }

  private boolean alarmReceiverEnabled() {
    // The default state does not count as enabled; only an explicit enable does.
    return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AlarmReceiver.class))
        == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
  }

  private void assertAlarmEvery(long interval) {
    List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
    assertEquals(1, scheduled.size());
    assertEquals(interval, scheduled.get(0).getIntervalMs());
    assertEquals(app.getString(R.string.action_service),
        shadowOf(scheduled.get(0).operation).getSavedIntent().getAction());
  }

  private void storeUpdates(int count) {
    SQLiteDatabase database = new DatabaseHelper(app).getWritableDatabase();
    for (int i = 1; i <= count; i++) {
      Update update = new Update();
      // Update i is dated i minutes after the epoch, so the three times are 60000, 120000 and
      // 180000 ms, which the tests then use as notification ids.
      update.dateTime = new Date(i * 60000L);
      update.title = "[a] 0d 0h " + i + "m";
      update.content = "update " + i;
      update.insert(database);
    }
    database.close();
  }

  /**
   * Reposts must be quiet: no ticker, no default sound, vibration or lights, and a sound URI whose
   * text is empty.
   */
  private void assertSilent(Notification notification) {
    assertNull(notification.tickerText);
    assertEquals(0, notification.defaults);
    assertEquals("", notification.sound.toString());
  }

  @Test
  public void theServiceSwitchStartsAndStopsTheAlarm() {
    change("service", false);
    assertFalse(alarmReceiverEnabled());
    change("update", "60000");
    assertTrue(alarms.getScheduledAlarms().isEmpty());

    // last_update is planted to show that switching service on clears it.
    preferences.edit().putString("last_update", "t3_old").commit();
    change("service", true);
    assertTrue(alarmReceiverEnabled());
    assertFalse(preferences.contains("last_update"));
    assertAlarmEvery(60000);

    change("service", false);
    assertTrue(alarms.getScheduledAlarms().isEmpty());
    // With update at 0, which is Push, turning service on keeps the receiver disabled and sets no
    // alarm.
    change("update", "0");
    change("service", true);
    assertFalse(alarmReceiverEnabled());
    assertTrue(alarms.getScheduledAlarms().isEmpty());
  }

  @Test
  public void theUpdateFrequencyMovesTheAlarmOrFetchesOnceForPush() {
    assertEquals("Every hour", change("update", "3600000").getSummary());
    assertTrue(alarmReceiverEnabled());
    assertAlarmEvery(3600000);

    // The broadcasts are cleared so that the first one below is the one caused by choosing Push, a
    // single fetch instead of an alarm.
    shadowOf(app).clearBroadcastIntents();
    assertEquals("Push", change("update", "0").getSummary());
    assertEquals(app.getString(R.string.action_service), shadowOf(app).getBroadcastIntents().get(0).getAction());
    assertFalse(alarmReceiverEnabled());
    assertTrue(alarms.getScheduledAlarms().isEmpty());
  }

  @Test
  public void theNotificationCountPostsTheFirstStoredUpdatesAgainSilently() {
    storeUpdates(3);
    preferences.edit().putBoolean("combined", false).commit();
    // Notification 42 belongs to no stored update, yet changing the count must cancel it too.
    notifications.notify(42, new Notification());

    // Three stored updates and a count of 2 leave two notifications, the newest of them with id
    // 180000.
    assertEquals("2 notifications", change("notification", "2").getSummary());
    assertNull(shadowOf(notifications).getNotification(42));
    assertEquals(2, shadowOf(notifications).size());
    assertSilent(shadowOf(notifications).getNotification(180000));

    preferences.edit().putBoolean("combined", true).commit();
    // A count of 0 with combined on gives one notification, with id 0, that covers all three
    // updates.
    change("notification", "0");
    Notification all = shadowOf(notifications).getNotification(0);
    assertEquals("3 updates", all.extras.getString(Notification.EXTRA_TITLE_BIG));
    assertSilent(all);
  }

  @Test
  public void theCombinedSwitchPostsEveryStoredUpdateAgain() {
    storeUpdates(3);
    // Combined shows one notification and counts the two not shown as +2 more.
    change("combined", true);
    assertEquals(1, shadowOf(notifications).size());
    assertEquals("+2 more", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_INFO_TEXT));

    change("combined", false);
    assertEquals(3, shadowOf(notifications).size());
    assertSilent(shadowOf(notifications).getNotification(60000));
  }

  @Test
  public void theAlarmReceiverFollowsBootAndConnectivity() {
    // update is written directly so that no listener schedules an alarm before the receiver is
    // tested.
    preferences.edit().putString("update", "60000").commit();
    Utils.enable(app, AlarmReceiver.class);
    send(new Intent(Intent.ACTION_BOOT_COMPLETED));
    assertAlarmEvery(60000);

    AlarmReceiver.stopAlarm(app);
    // Without EXTRA_NO_CONNECTIVITY the alarm is expected to stay off, while an explicit false
    // restarts it.
    send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    assertTrue(alarms.getScheduledAlarms().isEmpty());
    send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
    assertAlarmEvery(60000);

    // With no active network and no connectivity reported, the alarm must stop again.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
    assertTrue(alarms.getScheduledAlarms().isEmpty());
  }

  private void send(Intent intent) {
    app.sendBroadcast(intent);
    // sendBroadcast only queues delivery on the main looper, and idling it runs the receivers
    // before the asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
