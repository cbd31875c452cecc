/*
 * Runs the settings screen and keeps the update alarm, push registration and posted notifications
 * in step with the stored preferences. onCreate loads the preference XML, assigns the shared
 * preferences field and registers this activity as the change listener for five keys. onResume
 * checks Google Play services, records whether push is possible, narrows the update list when it
 * is not, and replays the stored values through onPreferenceChange to refresh summaries.
 * onPreferenceChange compares each new value with the stored one before it is saved, then enables
 * or disables AlarmReceiver, starts or stops its alarm, or re-posts saved updates through
 * UpdateService.notify.
 */
package com.norronex.tppnotifier;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Implements {@link PreferenceActivity PreferenceActivity} to handle
 * application settings.
 */
public class MainActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned here because onResume and onPreferenceChange read this field; onResume runs
        // after onCreate.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        addPreferencesFromResource(R.xml.preferences);
        // With readAgain false, the XML defaults are written only the first time, so values the
        // user has chosen are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        Preference ringtone = findPreference(getString(R.string.ringtone));
        Preference service = findPreference(getString(R.string.service));
        Preference update = findPreference(getString(R.string.update));
        Preference notification = findPreference(getString(R.string.notification));
        Preference combined = findPreference(getString(R.string.combined));

        ringtone.setOnPreferenceChangeListener(this);
        service.setOnPreferenceChangeListener(this);
        update.setOnPreferenceChangeListener(this);
        notification.setOnPreferenceChangeListener(this);
        combined.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Disable push notifications if the device doesn't support them.

        Boolean canPush = true;

        // SUCCESS sends the push registration broadcast. A user-recoverable error other than
        // SERVICE_INVALID shows the resolution dialog but leaves canPush true. Any other status
        // turns push off.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            // Register for push notifications.
            Intent intent = new Intent(getString(R.string.action_register));
            sendBroadcast(intent);
        } else if (status != ConnectionResult.SERVICE_INVALID && GooglePlayServicesUtil.isUserRecoverableError(status)) {
            GooglePlayServicesUtil.getErrorDialog(status, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
        } else {
            canPush = false;
        }

        // Read before can_push is written below. The service default here is true, while
        // onPreferenceChange uses false.
        String ringtoneValue = sharedPreferences.getString(getString(R.string.ringtone), null);
        Boolean serviceValue = sharedPreferences.getBoolean(getString(R.string.service), true);
        String updateValue = sharedPreferences.getString(getString(R.string.update), null);
        String notificationValue = sharedPreferences.getString(getString(R.string.notification), null);

        // The can_push key is missing only before the first resume has stored it, so push becomes
        // the update mode once and a later user choice is kept.
        if (canPush && !sharedPreferences.contains(getString(R.string.can_push))) {
            sharedPreferences.edit().putString(getString(R.string.update), getString(R.string.update_push)).commit();
            updateValue = getString(R.string.update_push);
        }
        
        // Remember whether push notifications are available.
        sharedPreferences.edit().putBoolean(getString(R.string.can_push), canPush).commit();

        // Without push, the list shows only the pull entries. A stored push value is replaced by
        // five minutes, and updateValue is changed to match so the calls below compare equal
        // values.
        if (!canPush) {
            ListPreference update = (ListPreference)findPreference(getString(R.string.update));
            update.setEntries(R.array.update_array_no_push);
            update.setEntryValues(R.array.update_values_no_push);

            if (updateValue.equals(getString(R.string.update_push))) {
                update.setValue(getString(R.string.update_five_minutes));
                updateValue = getString(R.string.update_five_minutes);
            }
        }

        // Reset the summaries and service.
        onPreferenceChange(findPreference(getString(R.string.ringtone)), ringtoneValue);
        // These calls pass the values already stored, so the service and update branches find no
        // change and leave the alarm alone, and the notification branch returns before touching
        // the database. In effect only the summaries are refreshed.
        onPreferenceChange(findPreference(getString(R.string.service)), serviceValue);
        onPreferenceChange(findPreference(getString(R.string.update)), updateValue);
        onPreferenceChange(findPreference(getString(R.string.notification)), notificationValue);

        // In pull mode with the service on, one update is requested at once instead of waiting for
        // the first alarm.
        if (serviceValue && !updateValue.equals(getString(R.string.update_push))) {
            // Start the IntentService that will fetch updates.
            Intent intent = new Intent(getString(R.string.action_service));
            sendBroadcast(intent);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();

        Boolean serviceValue = sharedPreferences.getBoolean(getString(R.string.service), false);
        String updateValue = sharedPreferences.getString(getString(R.string.update), null);

        boolean notify;

        if (key.equals(getString(R.string.ringtone))) {
            // Show the title of the chosen ringtone as the summary.
            String ringtoneValue = (String)newValue;

            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtoneValue));
            String value;

            // An empty string is the silent choice, and getRingtone may return null; both show the
            // "none" text.
            if (ringtone == null || "".equals(ringtoneValue)) {
                value = getString(R.string.ringtone_none);
            } else {
                value = ringtone.getTitle(this);
            }

            preference.setSummary(value);
        } else if (key.equals(getString(R.string.service))) {
            Boolean service = (Boolean)newValue;

            // Acts only when the switch really changes. Turning it on picks push or pull from the
            // stored interval: push disables AlarmReceiver and cancels the alarm. Pull enables it,
            // clears last_update and starts the alarm.
            if (!serviceValue.equals(service)) {
                if (service) {
                    if (updateValue.equals(getString(R.string.update_push))) {
                        // Disable the AlarmReceiver.
                        Utils.disable(this, AlarmReceiver.class);

                        Log.v(TAG, "Set to push; stopping alarm");

                        // Stop the alarm.
                        AlarmReceiver.stopAlarm(this);
                    } else {
                        // Enable the AlarmReceiver.
                        Utils.enable(this, AlarmReceiver.class);

                        Log.v(TAG, "Set to pull; starting alarm");

                        // Reset last update time.
                        sharedPreferences.edit().remove(
                                getString(R.string.last_update)
                        ).commit();

                        // Start the alarm.
                        AlarmReceiver.startAlarm(this, updateValue);
                    }
                } else {
                    // Disabling the receiver as well as cancelling keeps boot and connectivity
                    // broadcasts from starting the alarm again.
                    Log.v(TAG, "Service disabled");

                    // Disable the AlarmReceiver.
                    Utils.disable(this, AlarmReceiver.class);

                    // Stop the alarm.
                    AlarmReceiver.stopAlarm(this);
                }
            }
        } else if (key.equals(getString(R.string.update))) {
            // Entry values and entries are parallel arrays, so the position of the new value
            // selects the label shown as the summary.
            List<CharSequence> newValues =
                    Arrays.asList(((ListPreference)preference).getEntryValues());
            Integer index = newValues.indexOf(newValue);
            preference.setSummary(((ListPreference)preference).getEntries()[index]);

            // Nothing changes unless the interval is new and the service is on. For a pull value
            // such as "60000", startAlarm parses it as milliseconds and sets an inexact repeating
            // alarm that first fires 60000 ms from now.
            if (!newValue.equals(updateValue) && serviceValue) {
                if (newValue.equals(getString(R.string.update_push))) {
                    // Start the IntentService that will fetch updates.
                    Intent intent = new Intent(getString(R.string.action_service));
                    // Push mode has no alarm, so one update is requested right away before the
                    // alarm is cancelled.
                    sendBroadcast(intent);

                    // Disable the AlarmReceiver.
                    Utils.disable(this, AlarmReceiver.class);

                    Log.v(TAG, "Set to push; stopping alarm");

                    // Stop the alarm.
                    AlarmReceiver.stopAlarm(this);
                } else {
                    // Enable the AlarmReceiver.
                    Utils.enable(this, AlarmReceiver.class);

                    Log.v(TAG, "Set to pull; starting alarm");

                    // Reset last update time.
                    sharedPreferences.edit().remove(getString(R.string.last_update)).commit();

                    // Start the alarm.
                    AlarmReceiver.startAlarm(this, newValue.toString());
                }
            }
        } else if (key.equals(getString(R.string.notification))) {
            List<CharSequence> newValues =
                    Arrays.asList(((ListPreference)preference).getEntryValues());
            Integer index = newValues.indexOf(newValue);
            preference.setSummary(((ListPreference)preference).getEntries()[index]);

            String notificationValue =
                    sharedPreferences.getString(getString(R.string.notification), null);

            // Returning early when the count is unchanged keeps replayed values from onResume from
            // deleting and re-posting notifications.
            if (!newValue.equals(notificationValue)) {
                // The combined flag decides the notification mode used for the re-post below.
                notify = sharedPreferences.getBoolean(getString(R.string.combined), false);
            } else {
                return true;
            }

            DatabaseHelper helper = new DatabaseHelper(this);
            SQLiteDatabase database = helper.getWritableDatabase();

            List<Update> updates = Update.getAll(database);

            // The value is parsed as a count. For example, "3" with five stored updates keeps the
            // first three in list order. Those three are deleted from the database and re-posted;
            // the other two stay stored. A count of 0, as in UpdateService.notify, keeps them all.
            Integer count = Integer.parseInt(newValue.toString());
            updates = updates.subList(0, count == 0 ? updates.size() : Math.min(count, updates.size()));

            for (Update update : updates) {
                update.remove(database);
            }

            // Closed before the notifications are posted again, after the chosen updates are
            // removed.
            database.close();

            NotificationManager manager =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // Every notification shown by this app is cleared so that only the re-posted set
            // remains.
            manager.cancelAll();

            UpdateService.notify(this, updates, notify, true);

            return true;
        } else if (key.equals(getString(R.string.combined))) {
            // The new flag is used directly. Every stored update is read, then all rows are
            // removed, then all are posted again in the new mode.
            notify = (Boolean)newValue;

            DatabaseHelper helper = new DatabaseHelper(this);
            SQLiteDatabase database = helper.getWritableDatabase();

            List<Update> updates = Update.getAll(database);
            Update.removeAll(database);

            database.close();

            NotificationManager manager =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();

            UpdateService.notify(this, updates, notify, true);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = true;

        // Each menu item opens a URL taken from string resources with ACTION_VIEW in a new task.
        // Other IDs go to the superclass, whose result is returned.
        switch (item.getItemId()) {
            case R.id.live:
                Intent live = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.live_url)));
                live.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(live);

                return true;
            case R.id.stream:
                Intent stream = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.stream_url)));
                stream.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(stream);

                return true;
            case R.id.doc:
                Intent doc = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.doc_url)));
                doc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(doc);

                return true;
            default:
                selected = super.onOptionsItemSelected(item);

                break;
        }

        return selected;
    }

    private static final String TAG = MainActivity.class.getName();

    /**
     * Request code handed to the Play services error dialog.
     */
    static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private SharedPreferences sharedPreferences;
}
