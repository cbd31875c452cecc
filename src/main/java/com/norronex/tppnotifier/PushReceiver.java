package com.norronex.tppnotifier;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * This receiver is called when a GCM push notification is received.
 *
 * It starts the {@link UpdateService UpdateService} with provided extras.
 */
public class PushReceiver extends WakefulBroadcastReceiver {
    /**
     * Tag for verbose logs of each received action.
     */
    private static final String TAG = PushReceiver.class.getName();

    /**
     * Receives push intents and, if push updates are selected,
     * passes their extras to the {@link UpdateService UpdateService}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "Received intent " + intent.getAction());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String updatePreference = context.getString(R.string.update);
        String updateValue = sharedPreferences.getString(updatePreference, null);

        // Pushes are dropped unless the update setting is push. Putting the constant first in
        // equals keeps an unset (null) preference from throwing.
        if (context.getString(R.string.update_push).equals(updateValue)) {
            // Re-sent under action_push, so the receiving side sees one action whatever the
            // incoming push action was.
            Intent receivedIntent = new Intent(context.getString(R.string.action_push));
            receivedIntent.putExtras(intent.getExtras());

            // A plain sendBroadcast, not startWakefulService, so the base class takes no wake lock
            // here.
            context.sendBroadcast(receivedIntent);
        }
    }
}
