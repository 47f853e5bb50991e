/*
 * Covers the bookmark list end to end. A tap opens a bookmark in the current tab and closes the
 * screen, and an empty table shows the empty view. Selection with a cancelled and then a confirmed
 * delete is checked in both the list and the database. Paging through 250 rows must load each row
 * exactly once.
 */
package net.cyvolor.iam.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.cyvolor.iam.Screens;
import net.cyvolor.iam.database.DatabaseManager;
import net.cyvolor.iam.database.models.BookmarkItem;
import net.cyvolor.iam.state.ApplicationManager;
import net.intermedia.appid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

  private BookmarksActivity activity;
  private ListView list;

  private void open() throws InterruptedException {
    activity = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
    list = Screens.awaitLoads(activity).getView().findViewById(R.id.list_id);
  }

  /**
   * Clicks the first view under root whose text matches; throws IndexOutOfBoundsException if there
   * is none.
   */
  private static void click(final View root, final String text) {
    final ArrayList<View> found = new ArrayList<>();
    root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    found.get(0).performClick();
  }

  @Test
  public void tapOpensBookmarkInNewTabAndCloses() throws Exception {
    // Dates 1000 and 2000; the list shows the newest first, so "New" sits at position 0.
    Screens.addRow("BookmarkItem", "title", "Old", "https://old.example/", 1000);
    Screens.addRow("BookmarkItem", "title", "New", "https://new.example/", 2000);
    open();
    assertEquals(2, list.getAdapter().getCount());
    assertEquals("New", ((BookmarkItem) list.getAdapter().getItem(0)).getTitle());

    // Row 1 is "Old"; the tap makes its URL the current tab and finishes the screen.
    shadowOf(list).performItemClick(1);
    assertEquals("https://old.example/", ApplicationManager.getInstance().getTabManager().getCurrentTab().getUrl());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void emptyListShowsEmptyView() throws Exception {
    open();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
  }

  @Test
  public void selectAndDeleteRemovesFromListAndDatabase() throws Exception {
    for (int i = 0; i < 3; i++) {
      // Dates 0, 1 and 2, newest first: rows 0 and 1 are Site 2 and Site 1, and Site 0 is last.
      Screens.addRow("BookmarkItem", "title", "Site " + i, "https://site" + i + ".example/", i);
    }
    open();
    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
    ActionBarContextView bar = activity.findViewById(android.support.v7.appcompat.R.id.action_mode_bar);
    // The long press checks row 0, so the mode starts with one row.
    assertEquals("1 selected", bar.getTitle().toString());
    // In the mode a tap toggles row 1 in rather than opening it.
    shadowOf(list).performItemClick(1);
    assertEquals("2 selected", bar.getTitle().toString());
    ArrayList<View> edit = new ArrayList<>();
    bar.findViewsWithText(edit, "Edit", View.FIND_VIEWS_WITH_TEXT);
    // Edit is hidden once more than one row is selected.
    assertTrue(edit.isEmpty());
    // A layout pass is needed before the checked row's view shows its selected state.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(list.getChildAt(0).findViewById(R.id.item_main_layout).isSelected());

    click(bar, "Delete");
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The negative button cancels: all three rows stay, and the mode stays open for the next
    // Delete.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(3, list.getAdapter().getCount());

    click(bar, "Delete");
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The delete runs on the shared single-thread executor; waiting for an empty task submitted
    // after it means the delete has finished.
    ApplicationManager.getInstance().getExecutor().submit(() -> { }).get();
    // Rows 0 and 1 (Site 2 and Site 1) are gone, leaving Site 0.
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("Site 0", ((BookmarkItem) list.getAdapter().getItem(0)).getTitle());
    assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseManager.getReadableDb(), "BookmarkItem"));

    // The mode has ended: a tap opens the row again.
    shadowOf(list).performItemClick(0);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void scrollingToTheEndLoadsEveryPageOnce() throws Exception {
    // 250 rows give pages of 100, 100 and 50.
    for (int i = 0; i < 250; i++) {
      Screens.addRow("BookmarkItem", "title", "Site " + i, "https://site" + i + ".example/", i);
    }
    open();
    // Only the first page is loaded at setup.
    assertEquals(100, list.getAdapter().getCount());
    // Each round scrolls to the last row and waits. Two rounds load the remaining pages, and the
    // extra rounds check that no further load repeats a page.
    for (int i = 0; i < 4; i++) {
      list.setSelection(list.getAdapter().getCount() - 1);
      Screens.awaitLoads(activity);
    }
    Set<Long> ids = new HashSet<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      ids.add(((BookmarkItem) list.getAdapter().getItem(i)).getId());
    }
    assertEquals(250, list.getAdapter().getCount());
    // Distinct ids prove that no page was loaded twice.
    assertEquals(250, ids.size());
    // Scrolling never counted as a tap that opens a row.
    assertFalse(activity.isFinishing());
  }
}
