/*
 * Drives fetches end to end. Lines appended to a temporary updates file are served by LiveServer
 * on the port of the endpoint resource, a service broadcast starts the fetch, and the tests read
 * the notifications posted and the update names stored. send and stored are static so that
 * PushTest can reuse them. Default preferences are loaded before each test, so only the values a
 * test sets differ from the preference file.
 */
package com.norronex.tppnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.LiveServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
  private final ShadowNotificationManager notifications =
      shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
  private Path updates;
  private LiveServer server;

  @Before
  public void serve() throws Exception {
    PreferenceManager.setDefaultValues(app, R.xml.preferences, false);
    updates = folder.newFile("updates.txt").toPath();
    server = LiveServer.start(Uri.parse(app.getString(R.string.endpoint)).getPort(), updates);
  }

  @After
  public void stop() {
    server.stop();
  }

  private void write(String... lines) throws Exception {
    // APPEND keeps earlier lines, so each fetch is served every update written so far.
    Files.write(updates, List.of(lines), StandardOpenOption.APPEND);
  }

  static void send(Intent intent) {
    RuntimeEnvironment.getApplication().sendBroadcast(intent);
    // Idling delivers the broadcast first, so the services its receivers start are queued before
    // runStartedServices takes them.
    shadowOf(Looper.getMainLooper()).idle();
    Launcher.runStartedServices();
  }

  private void fetch() {
    send(new Intent(app.getString(R.string.action_service)));
  }

  static List<String> stored() {
    SQLiteDatabase database = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
    // The tests expect newest first, with t3_c before t3_a.
    List<String> names = Update.getAll(database).stream().map(update -> update.name).collect(Collectors.toList());
    database.close();
    return names;
  }

  private static String text(Notification notification, String key) {
    return notification.extras.getCharSequence(key).toString();
  }

  @Test
  public void aFetchPostsTheBoldUpdatesAndAsksOnlyForNewerOnesNext() throws Exception {
    // Only t3_a has starred, bold text, so with the defaults t3_b is expected to be dropped, and
    // last_update names t3_a although t3_b is newer.
    write("t3_a\t2026-12-15T08:00:00Z\talice\t[Pressed A] 1d 2h 3m *Goes up*",
        "t3_b\t2026-12-15T08:30:00Z\tbob\t[Waited] 0d 4h 5m nothing bold");
    fetch();

    // The title is the text through the d h m countdown, and the bold words become the text.
    Notification a = notifications.getNotification(0);
    assertEquals("[Pressed A] 1d 2h 3m", text(a, Notification.EXTRA_TITLE));
    assertEquals("Goes up", text(a, Notification.EXTRA_TEXT));
    assertEquals("alice", text(a, Notification.EXTRA_INFO_TEXT));
    Intent click = shadowOf(a.contentIntent).getSavedIntent();
    assertEquals(app.getString(R.string.live_url), click.getDataString());
    assertEquals(List.of("t3_a"), stored());
    assertEquals("t3_a", preferences.getString("last_update", null));

    // The next request is expected to ask for updates newer than t3_a, which are now t3_c and the
    // plain t3_b, so only t3_c is added and the combined notification counts two.
    write("t3_c\t2026-12-15T09:00:00Z\tcarol\t[Pressed B] *Goes down*");
    fetch();
    assertEquals("2 updates", text(notifications.getNotification(0), Notification.EXTRA_TITLE_BIG));
    assertEquals(List.of("t3_c", "t3_a"), stored());
  }

  @Test
  public void theParsingRulesMakeTitleTextAndAuthor() throws Exception {
    // With bold off every update is posted, and with combined off each update gets its own
    // notification.
    preferences.edit().putBoolean("bold", false).putBoolean("combined", false).commit();
    // The title runs through the d h m group, so a keeps "left" as its text; b has no minutes
    // part, so its title is empty and its whole text stays.
    write("t3_a\t2026-12-15T08:00:00Z\talice\t[a] x [b] 12d 0h 7m left",
        "t3_b\t2026-12-15T08:01:00Z\tbob\tplain words 1d 2h left");
    fetch();

    // The id is the update's millisecond time, here that of t3_a, cast to int, which keeps its low
    // 32 bits.
    Notification a = notifications.getNotification((int) 1797321600000L);
    assertEquals("[a] x [b] 12d 0h 7m", text(a, Notification.EXTRA_TITLE));
    assertEquals("left", text(a, Notification.EXTRA_TEXT));
    Notification b = notifications.getNotification((int) 1797321660000L);
    assertEquals("", text(b, Notification.EXTRA_TITLE));
    assertEquals("plain words 1d 2h left", text(b, Notification.EXTRA_TEXT));
    assertEquals("bob", text(b, Notification.EXTRA_INFO_TEXT));
  }

  @Test
  public void singleNotificationsKeepTheNewestUpToTheCount() throws Exception {
    // With a count of 2 over two fetches, when t3_c arrives the oldest, t3_a, loses both its
    // notification and its stored row.
    preferences.edit().putBoolean("combined", false).putString("notification", "2").commit();
    write("t3_a\t2026-12-15T08:00:00Z\talice\t*one*", "t3_b\t2026-12-15T08:01:00Z\tbob\t*two*");
    fetch();
    write("t3_c\t2026-12-15T08:02:00Z\tcarol\t*three*");
    fetch();

    assertEquals(2, notifications.size());
    assertNull(notifications.getNotification((int) 1797321600000L));
    assertEquals(List.of("t3_c", "t3_b"), stored());
  }

  @Test
  public void theCombinedNotificationListsEveryUpdate() throws Exception {
    write("t3_a\t2026-12-15T08:00:00Z\talice\t*one*", "t3_b\t2026-12-15T08:01:00Z\tbob\t*two*",
        "t3_c\t2026-12-15T08:02:00Z\tcarol\t*three*");
    fetch();

    assertEquals(1, notifications.size());
    Notification all = notifications.getNotification(0);
    assertEquals("3 updates", text(all, Notification.EXTRA_TITLE_BIG));
    assertEquals("+2 more", text(all, Notification.EXTRA_INFO_TEXT));
    // The text shows the newest update, while the inbox lines list all three.
    assertEquals("three", text(all, Notification.EXTRA_TEXT));
    assertEquals(3, all.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
  }

  @Test
  public void dismissingANotificationForgetsItsUpdates() throws Exception {
    preferences.edit().putBoolean("combined", false).commit();
    write("t3_a\t2026-12-15T08:00:00Z\talice\t*one*", "t3_b\t2026-12-15T08:01:00Z\tbob\t*two*");
    fetch();
    // The delete intent is replayed as a broadcast, and a single notification's delete intent
    // removes only its own update.
    send(shadowOf(notifications.getNotification((int) 1797321600000L).deleteIntent).getSavedIntent());
    assertEquals(List.of("t3_b"), stored());

    preferences.edit().putBoolean("combined", true).commit();
    write("t3_c\t2026-12-15T08:02:00Z\tcarol\t*three*");
    fetch();
    assertEquals(2, stored().size());
    // The combined notification's delete intent removes every stored update, here t3_b and t3_c.
    send(shadowOf(notifications.getNotification(0).deleteIntent).getSavedIntent());
    assertTrue(stored().isEmpty());
  }

  @Test
  public void aPageThatCannotBeReachedPostsNothing() throws Exception {
    write("t3_a\t2026-12-15T08:00:00Z\talice\t*one*");
    fetch();
    // With the server gone the fetch fails; notifications are cleared first so that any post would
    // be counted.
    server.stop();
    write("t3_b\t2026-12-15T08:01:00Z\tbob\t*two*");
    ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    fetch();

    assertEquals(0, notifications.size());
    assertEquals(List.of("t3_a"), stored());
  }
}
