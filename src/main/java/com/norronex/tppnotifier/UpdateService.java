/*
 * Turns update broadcasts into notifications and keeps a SQLite record of the updates currently
 * shown. onHandleIntent either deletes stored updates for a delete action, builds one update from
 * push extras, or scrapes the endpoint page with loadInfo, and then passes the list to notify.
 * notify merges new updates with the stored ones, shows them as separate notifications or as one
 * combined notification, and rewrites the table with the visible set. Dismissing a notification
 * comes back through UpdateReceiver as a delete intent. The last_update preference keeps the name
 * of the first update notified, which loadInfo puts into the endpoint_before URL on the next
 * fetch.
 */
package com.norronex.tppnotifier;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class UpdateService extends IntentService {
  private static final String TAG = UpdateService.class.getName();
  private static final String DELETE_KEY = "delete";
  /**
   * Matches text such as "1d 2h 3m", capturing days, hours and minutes. Any non-digits may sit
   * between the parts, and trailing non-space characters after the m are consumed.
   */
  private static final String timePattern = "(\\d+)d\\D*(\\d+)h\\D*(\\d+)m\\S*";
  /**
   * The capture is greedy, so "[a] x [b]" captures "a] x [b".
   */
  private static final String actionPattern = "\\[(.*)\\]\\S*";
  private static final String authorPattern = "/u/(\\S+)";
  
  /**
   * Parses the ISO-8601 datetime attribute on the page's time elements.
   */
  private DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();

  private Pattern action = Pattern.compile(actionPattern);
  private Pattern author = Pattern.compile(authorPattern);
  private Pattern time = Pattern.compile(timePattern);

  public UpdateService() {
    super("UpdateService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String action = intent.getAction();
    if (action.equals(getString(R.string.action_delete))) {
      // A null array means every stored update is removed.
      long[] times = intent.getLongArrayExtra(DELETE_KEY);
      if (times != null) {
        Log.v(TAG, "Deleting " + times.length + " notifications");
      } else {
        Log.v(TAG, "Deleting all notifications");
      }
      removeFromDatabase(times);
    } else {
      SharedPreferences preferences = PreferenceManager
          .getDefaultSharedPreferences(UpdateService.this);
      // Defaults to true, so by default only updates marked bold are kept.
      Boolean bold = preferences.getBoolean(getResources().getString(
          R.string.bold), true);
      // When the service preference is off, nothing is fetched or notified, but the wakeful intent
      // is still completed below.
      Boolean service = preferences.getBoolean(getResources().getString(
          R.string.service), true);
      if (service) {
        List<Update> updates = null;
        String last = preferences.getString(getResources().getString(
            R.string.last_update), null);
        if (action.equals(getString(R.string.action_push))) {
          Bundle extras = intent.getExtras();
          // Empty extras leave updates null, and notify then returns at once.
          if (!extras.isEmpty()) {
            updates = new ArrayList<Update>();
            Update update = Update.fromExtras(extras);
            // When bold filtering is on, a push update not flagged bold is dropped, and the empty
            // list makes notify return without changes.
            if (!bold || update.bold) {
              Log.v(TAG, "Received push update");
              updates.add(update);
            }
          }
        } else {
          Log.v(TAG, "Retrieving updates");
          // loadInfo returns null on a network failure, which notify treats as nothing to show.
          updates = loadInfo(last, bold);
        }
        Boolean combined = preferences.getBoolean(
            getString(R.string.combined), true);
        notify(this, updates, combined, false);
      }
    }
    // Releases the wake lock taken by UpdateReceiver.startWakefulService.
    UpdateReceiver.completeWakefulIntent(intent);
  }

  // Goes through the list of updates and creates notifications for all of them
  public static void notify(Context context, List<Update> updates,
      Boolean combined, Boolean silent) {
    // Returns before touching preferences, so last_update keeps its old value when there is
    // nothing new.
    if (updates == null || updates.isEmpty())
      return;
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(context);
    // The first element's name is stored as last_update.
    Update last = updates.get(0);
    preferences.edit().putString(context.getString(R.string.last_update), last.name).commit();
    String ringtone = preferences.getString(
        context.getString(R.string.ringtone), "");
    Boolean vibrate = preferences.getBoolean(
        context.getString(R.string.vibrate), true);
    Boolean light = preferences.getBoolean(
        context.getString(R.string.light), true);
    // silent overrides the sound, vibration and light preferences.
    if (silent) {
      ringtone = "";
      vibrate = false;
      light = false;
    }
    Intent clickHandler = new Intent(Intent.ACTION_VIEW, Uri.parse(context
        .getString(R.string.live_url)));
    clickHandler.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Uses request code 0 and no flags, so every notification shares the same click PendingIntent.
    PendingIntent clickIntent = PendingIntent.getActivity(context, 0,
        clickHandler, 0);
    SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
    List<Update> current = Update.getAll(db);
    // New updates come first, followed by the stored ones in newest-first order, so trimming from
    // the end drops the oldest stored entries.
    List<Update> visible = new ArrayList<Update>(updates);
    visible.addAll(current);
    // The table is cleared here and refilled with visible at the end, so it mirrors what is
    // currently shown.
    Update.removeAll(db);
    NotificationManager manager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    if (!combined) {
      // The notification preference stores the maximum count as a string. A value of 0 means no
      // limit.
      Integer max = Integer.parseInt(preferences.getString(
          context.getString(R.string.notification), null));
      if (max != 0 && max < visible.size()) {
        // Example: with 5 visible and max 3, indexes 4 and 3 are cancelled and removed, leaving 0
        // to 2. Notification IDs are the timestamp cast to int, which keeps its low 32 bits.
        for (int i = visible.size() - 1; i >= max; i--) {
          manager.cancel((int) visible.get(i).dateTime.getTime());
          visible.remove(i);
        }
      }
      // Reverses the caller's list in place so the oldest new update is posted first and the
      // newest last.
      Collections.reverse(updates);
      for (Update update : updates) {
        // Update does not override equals, so contains checks whether this same instance survived
        // the trimming above.
        if (visible.contains(update)) {
          Intent intent = new Intent(context, UpdateReceiver.class);
          intent.setAction(context.getString(R.string.action_delete));
          intent.putExtra(DELETE_KEY, new long[] { update.dateTime.getTime() });
          // Intent matching compares data but not extras. The per-update data URI keeps each
          // delete PendingIntent distinct, so FLAG_CANCEL_CURRENT does not replace another
          // update's delete intent.
          intent.setData(Uri.parse(update.dateTime.toString()));
          PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0,
              intent, PendingIntent.FLAG_CANCEL_CURRENT);
          Notification notification = makeNotification(context, update,
              clickIntent, deleteIntent, vibrate, light, ringtone, silent);
          manager.notify((int) update.dateTime.getTime(), notification);
        }
      }
    } else {
      // This delete intent has no DELETE_KEY extra, so dismissing the combined notification
      // removes all stored updates.
      Intent intent = new Intent(context, UpdateReceiver.class);
      intent.setAction(context.getString(R.string.action_delete));
      PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0,
          intent, PendingIntent.FLAG_CANCEL_CURRENT);
      Notification notification;
      // updates is non-empty and comes first in visible, so a single visible entry is last itself.
      if (visible.size() == 1) {
        notification = makeNotification(context, last, clickIntent,
            deleteIntent, vibrate, light, ringtone, silent);
      } else {
        notification = makeCombinedNotification(context, visible, clickIntent,
            deleteIntent, vibrate, light, ringtone, silent);
      }
      // The fixed ID 0 makes each combined notification replace the previous one.
      manager.notify(0, notification);
    }
    // Stores the visible set so the next call can merge with it. An update whose timestamp is
    // already in the table fails its insert and is dropped.
    Update.insertAll(visible, db);
    db.close();
  }

  // Removes updates from the database
  private void removeFromDatabase(long[] times) {
    DatabaseHelper helper = new DatabaseHelper(this);
    SQLiteDatabase db = helper.getWritableDatabase();
    // If no list provided remove all
    if (times == null) {
      Update.removeAll(db);
    } else {
      for (long time : times) {
        Update update = new Update();
        // Only dateTime is needed, because Update.remove matches rows on the timestamp.
        update.dateTime = new Date(time);
        update.remove(db);
      }
    }
    db.close();
  }

  // Loads the updates page and parses the updates on it
  private List<Update> loadInfo(String since, Boolean bold) {
    ArrayList<Update> updates = new ArrayList<Update>();
    
    // Use the before endpoint if we've shown an update before
    String url;
    // With no previous update, the plain endpoint is loaded. Otherwise endpoint_before is
    // formatted with the last stored name.
    if (since == null || "".equals(since)) {
      url = getString(R.string.endpoint);
    } else {
      url = String.format(getString(R.string.endpoint_before), since);
    }
    
    // Try loading the page
    Connection connection = Jsoup.connect(url);
    try {
      Document document = connection.get();
      
      // For each item that has the thing class
      for (Element thing : document.select(".thing")) {
        Update update = new Update();
        // data-fullname becomes the update's name, which notify later stores as last_update.
        update.name = thing.attr("data-fullname");
        Element time = thing.select("time").first();
        Element event = thing.select("p").first();
        Element author = thing.select(".md > a").first();
        
        // Get the time if we can
        if (time != null) {
          update.dateTime = dateTimeFormatter.parseDateTime(time.attr("datetime")).toDate();
        } else {
          // Falls back to the current time when the item has no time element.
          update.dateTime = new Date();
        }
        
        // Skip items without a paragraph
        if (event != null) {
          update.raw = event.html();
          update.content = event.text();
          
          // Get our time information
          String t;
          Integer d = null, h = null, m = null;
          Matcher matcher = this.time.matcher(update.content);
          // Example: "[Move] 1d 2h 3m Went north" gives d=1, h=2 and m=3. Every time match is then
          // removed, leaving "[Move]  Went north".
          if (matcher.find() && matcher.groupCount() == 3) {
            t = matcher.group(1);
            if (t != null) d = Integer.parseInt(t);
            t = matcher.group(2);
            if (t != null) h = Integer.parseInt(t);
            t = matcher.group(3);
            if (t != null) m = Integer.parseInt(t);
            update.content = matcher.replaceAll("");
          }
          
          // Get the action
          String a = null;
          matcher = action.matcher(update.content);
          if (matcher.find() && matcher.groupCount() == 1) {
            a = matcher.group(1);
            // Continuing the example, a is "Move" and the content becomes "  Went north", which
            // trim turns into "Went north".
            update.content = matcher.replaceFirst("");
          }
          
          update.content = update.content.trim();
          
          // Get the author
          if (author != null) {
            matcher = this.author.matcher(author.text());
            if (matcher.find() && matcher.groupCount() == 1) {
              update.author = matcher.group(1);
            }
          }
          
          // A strong element inside the paragraph is what marks an update as bold.
          Element strong = event.select("strong").first();
          
          // Create the title from the action and time information
          StringBuilder titleBuilder = new StringBuilder();
          if (a != null) {
            titleBuilder.append(String.format("[%s] ", a));
          }
          // The time text is added only when all three parts were found. The example gives the
          // title "[Move] 1d 2h 3m".
          if (d != null && h != null && m != null) {
            titleBuilder.append(String.format("%dd %dh %dm", d, h, m));
          }
          update.title = titleBuilder.toString();

          // Add it if it is bold or we aren't checking
          if (!bold || (strong != null)) {
            updates.add(update);
          }
        }
      }
    } catch (IOException e) {
      // null, rather than an empty list, signals a failed load; notify returns on either.
      updates = null;
      e.printStackTrace();
    }
    return updates;
  }

  // Creates the ticker text for a notification, with the title in bold
  private static CharSequence makeTicker(CharSequence title,
      CharSequence content) {
    SpannableStringBuilder ticker = new SpannableStringBuilder();
    ticker.append(title).append(" ").append(content);
    // Bolds only the title characters. For the title "[Move] 1d", characters 0 to 8 are bold.
    ticker.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(),
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    return ticker;
  }

  // Generate a notification with one update
  private static Notification makeNotification(Context context, Update update,
      PendingIntent clickIntent, PendingIntent deleteIntent, Boolean vibrate,
      Boolean light, String ringtone, Boolean silent) {
    CharSequence ticker = null;
    // In silent mode the ticker stays null, so no ticker text is shown.
    if (!silent)
      ticker = makeTicker(update.title, update.content);
    // The default flags are separate bits, so adding them combines vibration and lights.
    // BigTextStyle shows the full content when expanded, and setWhen uses the update's own time.
    return new NotificationCompat.BigTextStyle(
        new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_notification_alt)
            .setDefaults((vibrate ? Notification.DEFAULT_VIBRATE : 0)
                + (light ? Notification.DEFAULT_LIGHTS : 0))
            .setSound(Uri.parse(ringtone)).setContentTitle(update.title)
            .setTicker(ticker).setContentText(update.content)
            .setContentInfo(update.author).setContentIntent(clickIntent)
            .setAutoCancel(true).setWhen(update.dateTime.getTime())
            .setDeleteIntent(deleteIntent)).bigText(update.content).build();
  }

  // Generate a notification with many updates
  private static Notification makeCombinedNotification(Context context,
      List<Update> updates, PendingIntent clickIntent,
      PendingIntent deleteIntent, Boolean vibrate, Boolean light,
      String ringtone, Boolean silent) {
    // The first visible entry is the newest new update, and it supplies the collapsed title, text
    // and time.
    Update update = updates.get(0);
    CharSequence ticker = null;
    if (!silent)
      ticker = makeTicker(update.title, update.content);
    NotificationCompat.InboxStyle builder = new NotificationCompat.InboxStyle(
        new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_notification_alt)
            .setDefaults((vibrate ? Notification.DEFAULT_VIBRATE : 0)
                + (light ? Notification.DEFAULT_LIGHTS : 0))
            .setSound(Uri.parse(ringtone)).setContentTitle(update.title)
            .setTicker(ticker).setContentText(update.content)
            .setContentInfo(
                String.format(context.getString(R.string.more_info),
                    updates.size() - 1)).setContentIntent(clickIntent)
            .setAutoCancel(true).setWhen(update.dateTime.getTime())
            .setDeleteIntent(deleteIntent))
        .setBigContentTitle(String.format(
            context.getString(R.string.notification_title_text),
            updates.size()));
    // Adds one inbox line per visible update, each with its title in bold.
    for (Update append : updates) {
      CharSequence line = makeTicker(append.title, append.content);
      builder.addLine(line);
    }
    return builder.build();
  }
}
