/*
 * Writes messages to the Android debug log under one fixed tag, so they can be filtered together.
 */
package com.fennero.taskkiller;

import android.util.Log;

/** Debug log of the app's events. */
public class EventLog {
    private static final String TAG = "TaskKiller";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
