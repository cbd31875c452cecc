package com.norronex.tppnotifier;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * This receiver is called when the connectivity changes or the device boots.
 *
 * It starts or stops the alarm that starts the {@link UpdateService UpdateService}.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Tag for verbose log lines marking each alarm start and stop.
     */
    private static final String TAG = AlarmReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Read once up front because both the boot and the connect path pass it to startAlarm,
        // which parses it as whole milliseconds.
        String update = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.update), null);

        // Any action other than a connectivity change is treated as a boot.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Connectivity broadcasts without extras are ignored, so the alarm is left as it was.
            if (intent.getExtras() != null) {
                ConnectivityManager cm =
                        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();

                // A connection still in progress counts as connected. Only an explicit
                // no-connectivity extra stops the alarm; other unconnected states leave it
                // running.
                if (ni != null && ni.isConnectedOrConnecting()) {
                    Log.v(TAG, "Device connected; starting alarm");
                    startAlarm(context, update);
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    Log.v(TAG, "Device disconnected; stopping alarm");
                    stopAlarm(context);
                }
            }
        } else {
            Log.v(TAG, "Device booted; starting alarm");
            startAlarm(context, update);
        }
    }

    /**
     * Returns the pending intent that starts the {@link UpdateService UpdateService}.
     *
     * @param context The context to use for the system services.
     *
     * @return The pending intent.
     */
    public static PendingIntent getPendingIntent(Context context) {
        // Set up the intent to start the UpdateService. A pending intent is needed as the
        // AlarmManager fires intents outside of the normal application lifecycle.
        Intent startService = new Intent(context.getString(R.string.action_service));
        // The same action and request code 0 are used on every call, so the intent built in
        // stopAlarm matches the one startAlarm scheduled. FLAG_CANCEL_CURRENT replaces any earlier
        // pending intent with the new one.
        return PendingIntent.getBroadcast(
                context, 0, startService, PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    /**
     * Starts the alarm.
     *
     * @param context The context to use for the system services.
     * @param update The number of milliseconds between each new alarm.
     */
    public static void startAlarm(Context context, String update) {
        // The value must be a decimal integer string. For example, "60000" gives a first alarm
        // about a minute from now, then roughly one every minute after that.
        Integer interval = Integer.parseInt(update);

        // An interval of 0 means no alarm should be set.
        if (interval != 0) {
            // Set up the intent to start the UpdateService. A pending intent is needed as the
            // AlarmManager fires intents outside of the normal application lifecycle.
            PendingIntent pendingIntent = getPendingIntent(context);

            AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // Elapsed-realtime wakeup counts from boot, ignores wall-clock changes and wakes the
            // device. Inexact repeating lets the system shift and batch deliveries.
            manager.setInexactRepeating(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                    interval, pendingIntent
            );
        }
    }

    /**
     * Stops the pending {@code UpdateService} alarm.
     *
     * @param context The context to use for the system services.
     */
    public static void stopAlarm(Context context) {
        // Set up the intent to start the UpdateService. A pending intent is needed as the
        // AlarmManager fires intents outside of the normal application lifecycle.
        PendingIntent pendingIntent = getPendingIntent(context);

        // Clear the alarm.
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancels by intent match, so this also clears an alarm set with an earlier pending intent
        // for the same action.
        manager.cancel(pendingIntent);
    }
}
