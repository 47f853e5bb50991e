/*
 * Adds multi-selection to a ListView through a long-press listener. On a long press it saves the
 * list's tap listener and starts the action mode, whose callback forwards to the given listener.
 * Then it switches the list to multiple choice, puts in a tap listener that reports toggles, and
 * checks the pressed row. When the mode ends, the callback clears the choices, restores the saved
 * tap listener and only then tells the listener.
 */
package net.cyvolor.iam.util.selection;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Multi-selection for a ListView with the support action mode. A long press starts the mode with
 * that row checked; while it is open a tap toggles a row instead of opening it. Once the mode ends,
 * the list's own item click listener is back.
 */
public final class ListSelectionHelper {

  /**
   * The action-mode callbacks, plus a notice each time a row's checked state changes, with the
   * row's new state.
   */
  public interface ListSelectionListener extends ActionMode.Callback {
    void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked);
  }

  private ListSelectionHelper() {}

  public static void attach(final ListView listView, final AppCompatActivity activity, final ListSelectionListener listener) {
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // A long press during selection starts no second mode and is not consumed.
        if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
          return false;
        }
        // Saved before it is replaced below, so onDestroyActionMode can restore normal taps.
        final AdapterView.OnItemClickListener openListener = listView.getOnItemClickListener();
        final ActionMode actionMode = activity.startSupportActionMode(new ActionMode.Callback() {
          @Override
          public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            return listener.onCreateActionMode(mode, menu);
          }

          @Override
          public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            return listener.onPrepareActionMode(mode, menu);
          }

          @Override
          public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            return listener.onActionItemClicked(mode, item);
          }

          @Override
          public void onDestroyActionMode(final ActionMode mode) {
            // The choices and the choice mode are reset before the tap listener comes back, so the
            // next tap opens a row with nothing checked. The listener hears of the end last, once
            // the list is back to normal.
            listView.clearChoices();
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            listView.setOnItemClickListener(openListener);
            listener.onDestroyActionMode(mode);
          }
        });
        // If the mode couldn't start, the list is left unchanged and the long press goes
        // unconsumed.
        if (actionMode == null) {
          return false;
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // In this choice mode the ListView toggles a tapped row itself before this listener runs.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // isItemChecked already shows the toggle the ListView made, so this reports the row's
            // new state.
            listener.onItemCheckedStateChanged(actionMode, position, id, listView.isItemChecked(position));
          }
        });
        // The pressed row starts checked, so the first notice is one row set to true; the
        // bookmarks screen shows "1 selected".
        listView.setItemChecked(position, true);
        listener.onItemCheckedStateChanged(actionMode, position, id, true);
        return true;
      }
    });
  }
}
