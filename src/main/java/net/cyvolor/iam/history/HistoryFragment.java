/*
 * Shows browsing history as a paged list, newest first. BaseFragment's paging drives startLoader,
 * which restarts a HistoryLoader with a start position and count. Each finished page is appended
 * to the HistoryAdapter, and an empty page ends paging. The clear item in the options menu is
 * enabled only while the adapter holds items, and is refreshed after every load and after
 * clearing. Tapping a row opens its URL in a new tab unless it is already the current tab's URL,
 * then closes the hosting activity.
 */
package net.cyvolor.iam.history;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cyvolor.iam.BaseFragment;
import net.cyvolor.iam.database.DatabaseManager;
import net.cyvolor.iam.database.models.HistoryItem;
import net.cyvolor.iam.state.ApplicationManager;
import net.cyvolor.iam.util.TabFactory;
import net.cyvolor.iam.util.app.EventLogger;
import net.intermedia.appid.R;

import nl.qbusict.cupboard.CupboardFactory;

public class HistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<HistoryItem>>, AdapterView.OnItemClickListener {

  private ListView listView;
  private HistoryAdapter adapter;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so onPrepareOptionsMenu is called to update the clear history item.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_list, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    listView = (ListView) view.findViewById(R.id.list_id);
    View emptyView = view.findViewById(R.id.empty_view);
    ImageView imageView = (ImageView) emptyView.findViewById(R.id.empty_image);
    imageView.setImageResource(R.drawable.history);
    TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
    textView.setText(R.string.empty_history_list);

    adapter = new HistoryAdapter(view.getContext(), new ArrayList<HistoryItem>());
    listView.setAdapter(adapter);
    // The empty view, set up with the history image and text, is shown by the ListView while the
    // adapter has no rows.
    listView.setEmptyView(emptyView);

    setupList(listView);
    listView.setOnItemClickListener(this);
  }

  @Override
  public void onPrepareOptionsMenu(final Menu menu) {
    super.onPrepareOptionsMenu(menu);

    final MenuItem clearHistoryItem = menu.findItem(R.id.clear_history_menu_id);
    if (clearHistoryItem != null) {
      // The menu may lack this item, hence the null check.
      clearHistoryItem.setEnabled(hasHistory());
    }
  }

  public boolean hasHistory() {
    return adapter != null && !adapter.isEmpty();
  }

  public void showClearHistoryDialog() {
    final FragmentActivity activity = getActivity();
    if (activity != null) {
      new AlertDialog.Builder(activity, R.style.BaseDialogTheme).setTitle(R.string.alert_clear_history_title).setMessage(R.string.alert_clear_history_message)
        .setNegativeButton(R.string.alert_button_cancel, null)
        .setPositiveButton(R.string.alert_clear_history_positive, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Clearing runs only once onViewCreated has created the adapter.
            if (adapter != null) {
              // A null selection deletes every HistoryItem row.
              CupboardFactory.cupboard().withDatabase(DatabaseManager.getWritableDb()).delete(HistoryItem.class, null, new String[0]);
              EventLogger.logEvent("Clear all history");
              adapter.clear();
              // Reloading from position 0 after clearing the adapter resets paging. With the table
              // empty the page comes back empty, the empty view shows and paging stops.
              startLoader(0, PAGE_SIZE);
              if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
              }
            }
          }
        }).create().show();
    }
  }

  @Override
  protected void startLoader(final int startPosition, final int preloadedCount) {
    final Bundle arguments = new Bundle();
    arguments.putInt("arg_start_position", startPosition);
    arguments.putInt("arg_preloaded_count", preloadedCount);
    // restartLoader with id 0 replaces any earlier page request. forceLoad starts the query at
    // once; HistoryLoader does not override onStartLoading, so nothing else would start it.
    getLoaderManager().restartLoader(0, arguments, this).forceLoad();
  }

  @Override
  public Loader<List<HistoryItem>> onCreateLoader(final int id, final Bundle args) {
    return new HistoryLoader(getActivity(), args.getInt("arg_start_position"), args.getInt("arg_preloaded_count"));
  }

  @Override
  public void onLoadFinished(final Loader<List<HistoryItem>> loader, final List<HistoryItem> data) {
    // Pages are appended, not replaced, so the adapter holds every page loaded so far.
    adapter.addAll(data);
    setHasMore(!data.isEmpty());
    if (getActivity() != null) {
      getActivity().supportInvalidateOptionsMenu();
    }
  }

  @Override
  public void onLoaderReset(final Loader<List<HistoryItem>> loader) {}

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    final Activity activity = getActivity();
    if (activity != null) {
      final HistoryItem item = adapter.getHistoryItem(position);
      String currentUrl = ApplicationManager.getInstance().getTabManager().getCurrentTab().getUrl();
      String newUrl = item.getUrl();
      // When the chosen URL is already open in the current tab, no new tab is opened; in both
      // cases the activity finishes.
      if (!newUrl.equals(currentUrl)) {
        ApplicationManager.getInstance().getTabManager().openTab(TabFactory.fromUrl(newUrl));
      }
      EventLogger.logEvent("Open history item");
      activity.finish();
    }
  }

  /**
   * Runs the history query for one page on a background thread; the start position and page size
   * are fixed at construction.
   */
  private static class HistoryLoader extends AsyncTaskLoader {

    private int startPosition;
    private int preloadedCount;

    public HistoryLoader(final Context context, final int startPosition, final int preloadedCount) {
      super(context);
      this.startPosition = startPosition;
      this.preloadedCount = preloadedCount;
    }

    @Override
    public List<HistoryItem> loadInBackground() {
      return loadItems();
    }

    // Loads one page of history, newest first
    public List<HistoryItem> loadItems() {
      // Paging is appended to the ORDER BY clause: with preloadedCount 20 and startPosition 40 the
      // clause is date DESC LIMIT 20 OFFSET 40, giving the 41st to 60th newest items.
      return CupboardFactory.cupboard().withDatabase(DatabaseManager.getReadableDb()).query(HistoryItem.class).orderBy("date DESC LIMIT " + preloadedCount + " OFFSET " + startPosition).list();
    }
  }
}
