/*
 * Tests HistoryActivity against rows written straight into the HistoryItem table through the
 * Screens helpers. The tests check the per-day date headers of the list, that tapping a row opens
 * its URL in the current tab and finishes the activity, and the clear-history menu with its
 * confirmation dialog. Rows must be added before open(), since the activity loads the list when it
 * starts. Screens.awaitLoads waits for that load before the list is read.
 */
package net.cyvolor.iam.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.cyvolor.iam.Screens;
import net.cyvolor.iam.database.DatabaseManager;
import net.cyvolor.iam.state.ApplicationManager;
import net.intermedia.appid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

  /**
   * One day in milliseconds, a long so that 400 * DAY cannot overflow int arithmetic.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  private HistoryActivity activity;
  private ListView list;

  private void open() throws InterruptedException {
    activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
    list = Screens.awaitLoads(activity).getView().findViewById(R.id.list_id);
  }

  /**
   * getChildAt indexes only rows that were laid out, which holds here because three rows all fit.
   */
  private TextView dateHeader(final int row) {
    return list.getChildAt(row).findViewById(R.id.history_item_date);
  }

  @Test
  public void listShowsDayHeadersAndTapOpensRow() throws Exception {
    long now = System.currentTimeMillis();
    // The rows at now - 1 and now share a day, so after newest-first ordering only the first shows
    // the "Today" header and the second hides it.
    Screens.addRow("HistoryItem", "name", "Earlier today", "https://a.example/", now - 1);
    Screens.addRow("HistoryItem", "name", "Now", "https://b.example/", now);
    Screens.addRow("HistoryItem", "name", "Last year", "https://c.example/", now - 400 * DAY);
    open();
    assertEquals(3, list.getAdapter().getCount());
    assertEquals("Today", dateHeader(0).getText().toString());
    assertEquals(View.GONE, dateHeader(1).getVisibility());
    // A row from another day shows the adapter's formatted date instead of a word label.
    assertEquals(HistoryAdapter.DATE_FORMAT.format(now - 400 * DAY), dateHeader(2).getText().toString());
    assertEquals(View.VISIBLE, dateHeader(2).getVisibility());

    shadowOf(list).performItemClick(2);
    assertEquals("https://c.example/", ApplicationManager.getInstance().getTabManager().getCurrentTab().getUrl());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void clearHistoryEmptiesListAndDatabase() throws Exception {
    // Any timestamp works, because the test needs only one row so that the clear item starts
    // enabled.
    Screens.addRow("HistoryItem", "name", "Site", "https://a.example/", 1);
    open();
    assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.clear_history_menu_id).isEnabled());

    activity.onOptionsItemSelected(new RoboMenuItem(R.id.clear_history_menu_id));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    // After Cancel, idling runs any queued work, and the row must still be there.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, list.getAdapter().getCount());

    activity.onOptionsItemSelected(new RoboMenuItem(R.id.clear_history_menu_id));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Confirming clears the table and reloads the list, so the test waits for that load before
    // checking both the adapter and the database.
    Screens.awaitLoads(activity);
    assertEquals(0, list.getAdapter().getCount());
    assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseManager.getReadableDb(), "HistoryItem"));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    // An empty history disables the clear item and shows the empty view.
    assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.clear_history_menu_id).isEnabled());
  }
}
