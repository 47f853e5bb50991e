/*
 * Edits the single bookmark through a long press and Edit in the action mode, on both paths that
 * BookmarksActivity offers. On a normal screen the edit runs in BookmarkEditActivity for a result.
 * Under the large qualifier it runs in the edit dialog. Each test checks the empty-field errors,
 * that nothing is saved while a field is empty, and that a valid save updates both the row on
 * screen and the row in the database.
 */
package net.cyvolor.iam.bookmark;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import net.cyvolor.iam.Screens;
import net.cyvolor.iam.database.DatabaseManager;
import net.cyvolor.iam.database.models.BookmarkItem;
import net.intermedia.appid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BookmarkEditTest {

  /**
   * The inserted row's id, used to read the row back from the database.
   */
  private long id;
  private BookmarksActivity activity;
  private ListView list;

  /** Opens the bookmarks, long presses the only row and taps Edit. */
  private void editTheBookmark() throws InterruptedException {
    // A single row, so it is always at position 0 and is the one checked.
    id = Screens.addRow("BookmarkItem", "title", "Old", "https://old.example/", 1);
    activity = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
    list = Screens.awaitLoads(activity).getView().findViewById(R.id.list_id);
    // Calls the long-press listener directly on row 0, which starts the selection mode with
    // exactly that row checked; with one row selected, Edit is shown.
    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
    final ArrayList<View> found = new ArrayList<>();
    // Edit lives in the action mode bar and is found by its text.
    activity.findViewById(android.support.v7.appcompat.R.id.action_mode_bar).findViewsWithText(found, "Edit", View.FIND_VIEWS_WITH_TEXT);
    found.get(0).performClick();
    // Lets the work posted by the click run: the dialog being shown, or the activity start being
    // recorded.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void assertSaved(final String title, final String url) {
    // Checks both the adapter and the stored row, proving that onBookmarkEdited updated the list
    // and the database.
    BookmarkItem shown = (BookmarkItem) list.getAdapter().getItem(0);
    assertEquals(title, shown.getTitle());
    assertEquals(url, shown.getUrl());
    BookmarkItem stored = cupboard().withDatabase(DatabaseManager.getReadableDb()).get(BookmarkItem.class, id);
    assertEquals(title, stored.getTitle());
    assertEquals(url, stored.getUrl());
  }

  @Test
  public void editScreenChecksFieldsAndSavesOnNormalScreen() throws Exception {
    editTheBookmark();
    // On a normal screen editBookmark starts the edit activity for a result; the recorded intent
    // carries the bookmark extra.
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    BookmarkEditActivity edit = Robolectric.buildActivity(BookmarkEditActivity.class, started.intent).setup().get();
    EditText label = edit.findViewById(R.id.label_text);
    EditText address = edit.findViewById(R.id.address_text);
    assertEquals("Old", label.getText().toString());
    assertEquals("https://old.example/", address.getText().toString());

    // An empty label makes save show the empty-field error on the label.
    label.setText("");
    edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_item_save));
    assertEquals(edit.getString(R.string.error_empty_field), label.getError());
    label.setText("New");
    address.setText("");
    edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_item_save));
    assertEquals(edit.getString(R.string.error_empty_field), address.getError());
    // Neither failed save set a result, so nothing would reach onActivityResult.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());

    address.setText("https://new.example/");
    edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_item_save));
    assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    Intent result = shadowOf(edit).getResultIntent();
    // Hands the edit activity's result back as if the system delivered it, which runs
    // onActivityResult and then onBookmarkEdited.
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
    shadowOf(Looper.getMainLooper()).idle();
    assertSaved("New", "https://new.example/");
  }

  @Test
  @Config(qualifiers = "large")
  public void editDialogSavesOnLargeScreen() throws Exception {
    editTheBookmark();
    // The dialog path starts no activity.
    assertNull(shadowOf(activity).getNextStartedActivity());
    AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edit_bookmark")).getDialog();
    EditText label = dialog.findViewById(R.id.label_text);
    EditText address = dialog.findViewById(R.id.address_text);
    assertEquals("Old", label.getText().toString());

    address.setText("");
    // The positive button with an empty address shows an error and keeps the dialog open.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertEquals(activity.getString(R.string.error_empty_field), address.getError());
    assertTrue(dialog.isShowing());
    // The failed save changed nothing on screen or in the database.
    assertSaved("Old", "https://old.example/");

    label.setText("New");
    address.setText("https://new.example/");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Lets the dialog's dismissal and the list update run before the checks.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
    assertSaved("New", "https://new.example/");
  }
}
