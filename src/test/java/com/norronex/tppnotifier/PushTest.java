/*
 * Tests push registration and pushed updates against a LiveServer on the port of reg_url, with a
 * signed Play services package installed before each test. Broadcasts go through
 * UpdateServiceTest.send, which also runs the queued services, so every assertion sees finished
 * work. The tests read back the ids the server received, the stored version preference and,
 * through UpdateServiceTest.stored, the update names in the database.
 */
package com.norronex.tppnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.LiveServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
  private final int port = Uri.parse(app.getString(R.string.reg_url)).getPort();
  private LiveServer server;

  @Before
  public void serve() throws Exception {
    Launcher.installPlayServices(true);
    server = LiveServer.start(port, folder.newFile().toPath());
  }

  @After
  public void stop() {
    // server may have been replaced during the test, so this stops the current one.
    server.stop();
  }

  private void register() {
    UpdateServiceTest.send(new Intent(app.getString(R.string.action_register)));
  }

  @Test
  public void theAppRegistersOncePerVersion() {
    Robolectric.buildActivity(MainActivity.class).setup();
    Launcher.runStartedServices();
    assertEquals(1, server.registered().size());
    assertTrue(server.registered().get(0).startsWith(app.getString(R.string.gcm_senderid)));
    // A stored version of 1 marks registration as done, so the register below must post nothing.
    assertEquals(1, preferences.getInt("version", 0));

    register();
    assertEquals(1, server.registered().size());

    // Without version, a registration broadcast that lacks registration_id posts nothing, and one
    // that carries it posts that id as given.
    preferences.edit().remove("version").commit();
    Intent registration = new Intent(app.getString(R.string.action_registration));
    UpdateServiceTest.send(registration);
    UpdateServiceTest.send(registration.putExtra("registration_id", "pushed-id"));
    assertEquals(List.of(server.registered().get(0), "pushed-id"), server.registered());
  }

  @Test
  public void aFailedRegistrationIsTriedAgain() throws Exception {
    // Neither an unreachable server nor a 500 answer may store version, so a later register tries
    // again.
    server.stop();
    register();
    assertFalse(preferences.contains("version"));

    HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    refusing.createContext("/", exchange -> { exchange.sendResponseHeaders(500, -1); exchange.close(); });
    refusing.start();
    register();
    // stop(0) releases the port at once so that LiveServer can bind it again below.
    refusing.stop(0);
    assertFalse(preferences.contains("version"));

    server = LiveServer.start(port, folder.newFile().toPath());
    register();
    assertEquals(1, server.registered().size());
    assertEquals(1, preferences.getInt("version", 0));
  }

  /**
   * The extras take the place of the page's fields, with dateTime in milliseconds and bold as the
   * text true or false.
   */
  private Intent push(String name, String bold) {
    return new Intent("com.google.android.c2dm.intent.RECEIVE")
        .putExtra("dateTime", "1797321600000").putExtra("name", name).putExtra("title", "[Pressed A]")
        .putExtra("content", "Goes up").putExtra("author", "alice").putExtra("raw", "Goes up").putExtra("bold", bold);
  }

  @Test
  public void aPushedUpdateIsPostedInPushModeOnly() {
    // Defaults are loaded so that update has its preference-file value, under which a push must
    // not be posted.
    PreferenceManager.setDefaultValues(app, R.xml.preferences, false);
    ShadowNotificationManager notifications =
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    UpdateServiceTest.send(push("t3_a", "true"));
    assertEquals(0, notifications.size());

    // A push is posted only in Push mode, where update is 0, and then only when bold is true.
    preferences.edit().putString("update", "0").commit();
    UpdateServiceTest.send(push("t3_a", "false"));
    assertEquals(0, notifications.size());

    UpdateServiceTest.send(push("t3_a", "true"));
    Notification a = notifications.getNotification(0);
    assertEquals("[Pressed A]", a.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("alice", a.extras.getString(Notification.EXTRA_INFO_TEXT));
    assertEquals(List.of("t3_a"), UpdateServiceTest.stored());
  }
}
