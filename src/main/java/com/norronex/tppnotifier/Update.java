/*
 * Holds one update and maps it to and from the Updates SQLite table, and also builds it from a
 * push message Bundle. The millisecond value of dateTime is the primary key, so insert, remove and
 * getAll all identify rows by that timestamp. getAll reads columns by position, which depends on
 * the column order in CREATE. The bold flag is read from extras but has no column, so it is not
 * stored in the table.
 */
package com.norronex.tppnotifier;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Update {
  private static final String TAG = Update.class.getCanonicalName();

  public static final String TABLE = "Updates";
  public static final String DATETIME = "dateTime";
  public static final String NAME = "name";
  public static final String TITLE = "title";
  public static final String CONTENT = "content";
  public static final String AUTHOR = "author";
  public static final String RAW = "raw";
  public static final String BOLD = "bold";

  public Date dateTime;
  public String title;
  public String name;
  public String content;
  public String author;
  public String raw;
  public Boolean bold;
  
  /**
   * dateTime is an INTEGER PRIMARY KEY. A second update with the same millisecond fails
   * insertOrThrow, and insert prints that failure and drops the row.
   */
  public static final String CREATE = "CREATE TABLE " + TABLE + "("
      + DATETIME + " INTEGER PRIMARY KEY NOT NULL, "
      + NAME + " TEXT, "
      + TITLE + " TEXT, "
      + CONTENT + " TEXT, "
      + AUTHOR + " TEXT, "
      + RAW + " TEXT)";
  
  public void insert(SQLiteDatabase db) {
    ContentValues values = new ContentValues();
    // dateTime must be set before insert; its epoch milliseconds become the row key.
    values.put(DATETIME, dateTime.getTime());
    values.put(NAME, name);
    values.put(TITLE, title);
    values.put(CONTENT, content);
    values.put(AUTHOR, author);
    values.put(RAW, raw);
    try {
      db.insertOrThrow(TABLE, null, values);
    } catch (SQLiteException e) {
      e.printStackTrace();
    }
  }
  
  public static void insertAll(Collection<Update> updates, SQLiteDatabase db) {
    for (Update update : updates) {
      update.insert(db);
    }
  }
  
  public static List<Update> getAll(SQLiteDatabase db) {
    List<Update> updates = new ArrayList<Update>();
    // Newest first, so the first element of the result has the largest timestamp.
    String QUERY = "SELECT * FROM " + TABLE + " ORDER BY " + DATETIME + " DESC";
    Cursor cursor = db.rawQuery(QUERY, null);
    if (cursor.moveToFirst()) {
      do {
        Update update = new Update();
        // Indexes 0 to 5 follow the column order in CREATE, which SELECT * returns.
        update.dateTime = new Date(cursor.getLong(0));
        update.name = cursor.getString(1);
        update.title = cursor.getString(2);
        update.content = cursor.getString(3);
        update.author = cursor.getString(4);
        update.raw = cursor.getString(5);
        updates.add(update);
      } while (cursor.moveToNext());
    }
    cursor.close();
    return updates;
  }
  
  public void remove(SQLiteDatabase db) {
    // Rows are matched on the timestamp alone, so only dateTime needs to be set on the instance.
    db.delete(TABLE, DATETIME + " = ?", new String[] { Long.toString(dateTime.getTime()) });
  }
  
  public static void removeAll(SQLiteDatabase db) {
    db.delete(TABLE, null, null);
  }
  
  @Override
  public String toString() {
    return (title + " " + content + "\n");
  }
  
  public static Update fromExtras(Bundle extras) {
    Update update = new Update();
    // DATETIME arrives as a decimal string of epoch milliseconds. A missing or non-numeric value
    // throws NumberFormatException.
    update.dateTime = new Date(Long.parseLong(extras.getString(DATETIME)));
    update.name = extras.getString(NAME);
    update.title = extras.getString(TITLE);
    update.content = extras.getString(CONTENT);
    update.author = extras.getString(AUTHOR);
    update.raw = extras.getString(RAW);
    // parseBoolean is true only for "true" in any case. A missing or other value gives false.
    update.bold = Boolean.parseBoolean(extras.getString(BOLD));
    return update;
  }
}
