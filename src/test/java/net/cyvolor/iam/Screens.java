/*
 * Test helpers. Rows are inserted straight into Cupboard's tables with raw ContentValues, without
 * the model classes. Waiting for a screen's loaders alternates sleeping with idling Robolectric's
 * main looper, because loads run off the main thread but deliver on it.
 */
package net.cyvolor.iam;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import net.cyvolor.iam.database.DatabaseManager;
import net.intermedia.appid.R;

/**
 * Test helpers: rows in the app's database, and waiting for a list's page loads.
 */
public final class Screens {

  private Screens() {}

  /**
   * Returns the new row id, or -1 when the insert fails. titleColumn names the column for the
   * label, since tables differ there.
   */
  public static long addRow(final String table, final String titleColumn, final String title, final String url, final long date) {
    final ContentValues values = new ContentValues();
    values.put(titleColumn, title);
    values.put("url", url);
    values.put("date", date);
    return DatabaseManager.getWritableDb().insert(table, null, values);
  }

  /** Runs the main looper until the content fragment's loaders have delivered. */
  public static Fragment awaitLoads(final FragmentActivity activity) throws InterruptedException {
    // Takes the fragment in R.id.content; the loop below throws NullPointerException if there is
    // none.
    final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    // The first idle lets pending main-thread work, such as just-started loaders, run before the
    // check.
    shadowOf(Looper.getMainLooper()).idle();
    // At most 500 rounds of 10 ms, about five seconds. After that it returns even with loaders
    // still running, and the caller's assertions see whatever has loaded.
    for (int i = 0; i < 500 && fragment.getLoaderManager().hasRunningLoaders(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return fragment;
  }
}
