/*
 * Owns the app's database through a single static SQLiteOpenHelper. The static block registers the
 * models before the helper first opens the file, so Cupboard knows them when it creates or
 * upgrades tables. init must run before either getter is called.
 */
package net.cyvolor.iam.database;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.cyvolor.iam.database.models.BookmarkItem;
import net.cyvolor.iam.database.models.HistoryItem;

/**
 * The app's database: one SQLiteOpenHelper whose tables Cupboard makes from the registered models.
 */
public class DatabaseManager {

  private static final String DATABASE_NAME = "browser.db";
  private static final int DATABASE_VERSION = 1;
  /**
   * Null until init; getReadableDb and getWritableDb throw NullPointerException before then.
   */
  private static SQLiteOpenHelper helper;

  static {
    // Runs on first use of the class, ahead of createTables and upgradeTables, which handle only
    // registered entities.
    cupboard().register(BookmarkItem.class);
    cupboard().register(HistoryItem.class);
  }

  public static void init(final Context context) {
    // The application context keeps this static helper from holding on to an activity.
    helper = new Helper(context.getApplicationContext());
  }

  public static SQLiteDatabase getReadableDb() {
    return helper.getReadableDatabase();
  }

  public static SQLiteDatabase getWritableDb() {
    return helper.getWritableDatabase();
  }

  private static class Helper extends SQLiteOpenHelper {

    Helper(final Context context) {
      // Raising DATABASE_VERSION makes the next open call onUpgrade.
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
      cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
      // Cupboard brings the tables in line with the registered models when the version rises.
      cupboard().withDatabase(db).upgradeTables();
    }
  }
}
