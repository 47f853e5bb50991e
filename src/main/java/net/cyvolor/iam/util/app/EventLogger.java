/*
 * Writes each event name as one info line under the tag EventLogger.
 */
package net.cyvolor.iam.util.app;

import android.util.Log;

/**
 * Writes the app's named events to the Android log.
 */
public final class EventLogger {

  private static final String TAG = "EventLogger";

  private EventLogger() {}

  public static void logEvent(final String name) {
    Log.i(TAG, name);
  }
}
