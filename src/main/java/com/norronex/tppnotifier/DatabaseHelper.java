package com.norronex.tppnotifier;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Implements {@link SQLiteOpenHelper} to facilitate saving notifications for curious users.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Constructs a {@code DatabaseHelper}.
     *
     * @param context The context to use.
     */
    public DatabaseHelper(Context context) {
        // The file name comes from a string resource. Any change to VERSION triggers onUpgrade.
        super(context, context.getString(R.string.saved_notifications), null, VERSION);
    }

    /**
     * dateTime is the primary key, so two updates with the same timestamp cannot both be stored.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create the database.
        db.execSQL("CREATE TABLE Updates(" +
                "dateTime INTEGER PRIMARY KEY NOT NULL, " +
                "name TEXT, " +
                "title TEXT, " +
                "content TEXT, " +
                "author TEXT, " +
                "raw TEXT" +
            ")");
    }

    /**
     * Every version change drops all saved updates; nothing is migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop the old table.
        db.execSQL("DROP TABLE IF EXISTS Updates");

        // Recreate the table.
        onCreate(db);
    }

    private static final int VERSION = 4;
}
