/*
 * Lists stored bookmarks newest first, loads them page by page, and supports multi-select editing
 * and deleting plus opening a bookmark in a tab. BaseFragment drives paging through
 * startLoader(start, count). Each call restarts loader 0 with new arguments, and onLoadFinished
 * appends the page to the adapter. An empty page sets hasMore to false. ListSelectionHelper
 * reports checked rows to onItemCheckedStateChanged, which keeps the adapter's selected set and
 * the action-mode menu in step. Edit hands the single selection to BookmarksActivity. Delete asks
 * for confirmation, then removes the rows from the adapter right away and deletes the database
 * rows on a background executor.
 */
package net.cyvolor.iam.bookmark;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.TextUtils;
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
import java.util.Set;

import net.cyvolor.iam.BaseFragment;
import net.cyvolor.iam.database.DatabaseManager;
import net.cyvolor.iam.database.models.BookmarkItem;
import net.cyvolor.iam.state.ApplicationManager;
import net.cyvolor.iam.util.TabFactory;
import net.cyvolor.iam.util.app.EventLogger;
import net.cyvolor.iam.util.selection.ListSelectionHelper;
import net.intermedia.appid.R;

import nl.qbusict.cupboard.CupboardFactory;

public class BookmarkListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<BookmarkItem>>,
        AdapterView.OnItemClickListener, ListSelectionHelper.ListSelectionListener {
    private BookmarkAdapter adapter;
    private ActionMode actionMode;
    private ListView listView;

    // Loads one page of bookmarks, newest first
    private static class BookmarkLoader extends AsyncTaskLoader {
        /**
         * Page size, used as the SQL LIMIT.
         */
        private int preloadedCount;
        /**
         * Number of rows to skip, used as the SQL OFFSET.
         */
        private int startPosition;

        public BookmarkLoader(Context context, int startPosition, int preloadedCount) {
            super(context);
            this.startPosition = startPosition;
            this.preloadedCount = preloadedCount;
        }

        @Override
        public Object loadInBackground() {
            return loadBookmarks();
        }

        public List<BookmarkItem> loadBookmarks() {
            // The paging clause is appended to the ORDER BY text. With start 20 and count 20 this
            // becomes "date DESC LIMIT 20 OFFSET 20", which returns the 21st to 40th newest
            // bookmarks.
            return CupboardFactory.cupboard().withDatabase(DatabaseManager.getReadableDb()).query(BookmarkItem.class).orderBy("date DESC LIMIT " + this.preloadedCount + " OFFSET " + this.startPosition).list();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.listView = (ListView) rootView.findViewById(R.id.list_id);
        View emptyView = rootView.findViewById(R.id.empty_view);
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.bookmarks);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.empty_bookmarks_list);
        this.listView.setEmptyView(emptyView);
        // Starts empty; onLoadFinished fills it one page at a time.
        this.adapter = new BookmarkAdapter(rootView.getContext(), new ArrayList<BookmarkItem>());
        this.listView.setAdapter(this.adapter);
        ListSelectionHelper.attach(this.listView, (AppCompatActivity) getActivity(), this);
        this.listView.setOnItemClickListener(this);
        setupList(this.listView);
    }

    public void updateBookmark(BookmarkItem updatedBookmark) {
        if (this.adapter != null) {
            this.adapter.updateItem(updatedBookmark);
        }
    }

    @Override
    protected void startLoader(int start, int count) {
        Bundle args = new Bundle();
        args.putInt("arg_start_position", start);
        args.putInt("arg_preloaded_count", count);
        // restartLoader with the same id 0 drops the previous loader so that the new start and
        // count are used. forceLoad is needed because BookmarkLoader doesn't begin loading by
        // itself in onStartLoading.
        getLoaderManager().restartLoader(0, args, this).forceLoad();
    }

    @Override
    public Loader<List<BookmarkItem>> onCreateLoader(int id, Bundle args) {
        return new BookmarkLoader(getActivity(), args.getInt("arg_start_position"), args.getInt("arg_preloaded_count"));
    }

    @Override
    public void onLoadFinished(Loader<List<BookmarkItem>> loader, List<BookmarkItem> result) {
        // Pages are appended, so the list grows as the loads arrive in order.
        this.adapter.addAll(result);
        // An empty page is the signal that there is nothing more to load.
        setHasMore(!result.isEmpty());
    }

    @Override
    public void onLoaderReset(Loader<List<BookmarkItem>> loader) {
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        // For example, checking a second row sets the title count to 2 and hides Edit; unchecking
        // one of them shows Edit again.
        boolean isEditVisible = true;
        if (this.adapter != null) {
            this.adapter.setItemSelected(position, checked);
            actionMode.setTitle(getString(R.string.action_mode_selected, this.adapter.getSelectedItems().size()));
            // Editing is only possible with exactly one selected bookmark
            MenuItem menuItem = actionMode.getMenu().findItem(R.id.action_item_edit);
            if (this.adapter.getSelectedItems().size() != 1) {
                isEditVisible = false;
            }
            menuItem.setVisible(isEditVisible);
            // Rebuilds the action-mode menu so that the title and the Edit visibility take effect.
            actionMode.invalidate();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.bookmarks_selector, menu);
        this.actionMode = actionMode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the action mode that the menu was not changed here.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Clears the adapter's selection and redraws before the action mode reference is dropped.
        this.adapter.setSelectionMode(false);
        finishActionMode();
    }

    /**
     * Returns true only when a mode was open and has now been finished, so callers can tell
     * whether anything was closed.
     */
    public boolean finishActionMode() {
        if (this.actionMode == null) {
            return false;
        }
        this.actionMode.finish();
        this.actionMode = null;
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        FragmentActivity act;
        Set<BookmarkItem> selectedItems;
        switch (item.getItemId()) {
            case R.id.action_item_edit:
                act = getActivity();
                // Edit is shown only when exactly one bookmark is selected, so the first element
                // of the set is that bookmark.
                BookmarkItem bookmark = this.adapter.getSelectedItems().iterator().next();
                if ((act != null) && ((act instanceof BookmarksActivity)))
                    ((BookmarksActivity) act).editBookmark(bookmark);
                // The dialog result comes back through BookmarksActivity, which can call
                // updateBookmark.
                finishActionMode();
                return true;
            case R.id.action_item_delete:
                selectedItems = this.adapter.getSelectedItems();
                // Copied into an array because the adapter's live set is cleared when the action
                // mode ends, while the confirm dialog needs the items afterward. The action mode
                // stays open until the user confirms.
                deleteBookmarks(selectedItems.toArray(new BookmarkItem[selectedItems.size()]));
                return true;
            default:
                return false;
        }
    }

    public void deleteBookmarks(BookmarkItem... bookmarkItems) {
        final Activity activity = getActivity();
        // Nothing happens when there are no items or when getActivity() returns null.
        if (activity != null && bookmarkItems.length > 0) {
            // More than one item shows the count, and exactly one shows its title. The text goes
            // through Html.fromHtml, so these strings may hold markup; the title is escaped.
            String message = bookmarkItems.length > 1 ? getString(R.string.alert_delete_message_multi, bookmarkItems.length) : getString(R.string.alert_delete_message_single, TextUtils.htmlEncode(bookmarkItems[0].getTitle()));
            new AlertDialog.Builder(activity, R.style.BaseDialogTheme).setTitle(R.string.alert_delete_title).setMessage(Html.fromHtml(message)).setNegativeButton(R.string.alert_button_cancel, null).setPositiveButton(R.string.alert_button_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Remove the items from the list and build a where clause matching all their ids
                    StringBuilder builder = new StringBuilder();
                    for (BookmarkItem bookmarkItem : bookmarkItems) {
                        adapter.remove(bookmarkItem);
                        if (builder.length() > 0) {
                            builder.append(" OR ");
                        }
                        // For ids 3 and 7, the clause becomes "_id == 3 OR _id == 7".
                        builder.append("_id == ").append(bookmarkItem.getId());
                    }
                    if (builder.length() > 0) {
                        final String where = builder.toString();
                        // The database delete runs off the main thread, after the adapter rows
                        // have already gone.
                        ApplicationManager.getInstance().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                CupboardFactory.cupboard().withDatabase(DatabaseManager.getWritableDb()).delete(BookmarkItem.class, where, new String[0]);
                                EventLogger.logEvent("Bookmark delete");
                            }
                        });
                    }
                    // Ending the action mode also clears the selection through
                    // onDestroyActionMode.
                    finishActionMode();
                }
            }).create().show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final Activity activity = getActivity();
        if (activity != null) {
            BookmarkItem bookmark = this.adapter.getItemAt(position);
            // Compared as exact strings with the current tab's URL.
            String webpageAddress = ApplicationManager.getInstance().getTabManager().getCurrentTab().getUrl();
            String bookmarkUrl = bookmark.getUrl();
            // Only navigate when the bookmark isn't the page already shown
            if (!bookmarkUrl.equals(webpageAddress)) {
                ApplicationManager.getInstance().getTabManager().openTab(TabFactory.fromUrl(bookmarkUrl));
            }
            EventLogger.logEvent("Open bookmark item");
            // The activity closes even when no new tab was opened, so the user returns to the page
            // already shown.
            activity.finish();
        }
    }

}
