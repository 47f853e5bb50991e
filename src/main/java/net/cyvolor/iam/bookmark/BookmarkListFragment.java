package net.cyvolor.iam.bookmark;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v4.app.g;
import android.support.v4.app.n;
import android.text.Html;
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
import net.cyvolor.iam.database.DatabaseProvider;
import net.cyvolor.iam.database.models.BookmarkItem;
import net.cyvolor.iam.state.ApplicationManager;
import net.cyvolor.iam.util.UrlUtils;
import net.cyvolor.iam.util.app.EventLogger;
import net.cyvolor.iam.util.selection.ListSelectionHelper;
import net.intermedia.appid.R;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * Pages bookmarks from the database into a list and supports multi-selection with edit and delete.
 * A tap opens the bookmark.
 */
public class BookmarkListFragment extends BaseFragment implements n.a<List<BookmarkItem>>,
        AdapterView.OnItemClickListener, ListSelectionHelper.ListSelectionListener {
    private BookmarkAdapter adapter;
    private android.support.v7.c.a actionMode;
    private ListView listView;

    // Loads one page of bookmarks, newest first
    private static class BookmarkLoader extends android.support.v4.a.a {
        private int preloadedCount;
        private int startPosition;

        public BookmarkLoader(Context context, int startPosition, int preloadedCount) {
            super(context);
            this.startPosition = startPosition;
            this.preloadedCount = preloadedCount;
        }

        @Override
        public Object d() {
            return loadBookmarks();
        }

        public List<BookmarkItem> loadBookmarks() {
            // Paging is done inside the order clause. With preloadedCount 20 and startPosition 40
            // it reads "date DESC LIMIT 20 OFFSET 40", which gives the 41st to 60th newest rows.
            return CupboardFactory.cupboard().withDatabase(DatabaseProvider.getReadableDatabase()).query(BookmarkItem.class).orderBy("date DESC LIMIT " + this.preloadedCount + " OFFSET " + this.startPosition).list();
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void a(View rootView, Bundle savedInstanceState) {
        super.a(rootView, savedInstanceState);
        this.listView = (ListView) rootView.findViewById(R.id.list_id);
        View emptyView = rootView.findViewById(R.id.empty_view);
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.bookmarks);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.empty_bookmarks_list);
        this.listView.setEmptyView(emptyView);
        this.adapter = new BookmarkAdapter(rootView.getContext(), new ArrayList<BookmarkItem>());
        this.listView.setAdapter(this.adapter);
        ListSelectionHelper.attach(this.listView, (android.support.v7.app.d) i(), this);
        this.listView.setOnItemClickListener(this);
        attachListView(this.listView);
    }

    public void updateBookmark(BookmarkItem updatedBookmark) {
        if (this.adapter != null) {
            this.adapter.updateItem(updatedBookmark);
        }
    }

    @Override
    protected void startLoading(int start, int count) {
        Bundle args = new Bundle();
        args.putInt("arg_start_position", start);
        args.putInt("arg_preloaded_count", count);
        // Every page uses loader id 0. The start and count travel in args.
        p().a(0, args, this).i();
    }

    @Override
    public h<List<BookmarkItem>> a(int id, Bundle args) {
        return new BookmarkLoader(i(), args.getInt("arg_start_position"), args.getInt("arg_preloaded_count"));
    }

    @Override
    public void a(h<List<BookmarkItem>> loader, List<BookmarkItem> result) {
        // Pages are appended in load order. An empty page marks the end of the list.
        this.adapter.addAll(result);
        setHasMoreItems(!result.isEmpty());
    }

    @Override
    public void a(h<List<BookmarkItem>> loader) {
    }

    @Override
    public void onItemCheckedStateChanged(android.support.v7.c.a actionMode, int position, long id, boolean checked) {
        boolean z = true;
        if (this.adapter != null) {
            this.adapter.setItemSelected(position, checked);
            // The title shows the current selection count and is refreshed on every toggle.
            actionMode.b(a(R.string.action_mode_selected, new Object[]{Integer.valueOf(this.adapter.getSelectedItems().size())}));
            // Editing is only possible with exactly one selected bookmark
            MenuItem menuItem = actionMode.b().findItem(R.id.action_item_edit);
            if (this.adapter.getSelectedItems().size() != 1) {
                z = false;
            }
            menuItem.setVisible(z);
            actionMode.d();
        }
    }

    @Override
    public boolean a(android.support.v7.c.a actionMode, Menu menu) {
        actionMode.a().inflate(R.menu.bookmarks_selector, menu);
        // Kept so that finishActionMode() can end it from the edit and delete paths.
        this.actionMode = actionMode;
        return true;
    }

    @Override
    public boolean b(android.support.v7.c.a actionMode, Menu menu) {
        return false;
    }

    @Override
    public void a(android.support.v7.c.a actionMode) {
        // Clears the selection before the stored action mode is ended and dropped.
        this.adapter.setSelectionMode(false);
        finishActionMode();
    }

    /**
     * Returns false when no action mode is stored, and true when one was ended.
     */
    public boolean finishActionMode() {
        if (this.actionMode == null) {
            return false;
        }
        this.actionMode.c();
        this.actionMode = null;
        return true;
    }

    @Override
    public boolean a(android.support.v7.c.a actionMode, MenuItem item) {
        g act;
        Set selectedItems;
        switch (item.getItemId()) {
            case R.id.action_item_edit:
                act = i();
                // Edit is visible only with exactly one selected item, so the first element is
                // that item.
                BookmarkItem bookmark = (BookmarkItem) this.adapter.getSelectedItems().iterator().next();
                if ((act != null) && ((act instanceof BookmarksActivity)))
                    ((BookmarksActivity) act).editBookmark(bookmark);
                finishActionMode();
                return true;
            case R.id.action_item_delete:
                selectedItems = this.adapter.getSelectedItems();
                // The selection is copied into an array, so the items to delete stay fixed even if
                // the set changes before the user confirms. The action mode stays open until then.
                deleteBookmarks((BookmarkItem[]) selectedItems.toArray(new BookmarkItem[selectedItems.size()]));
                return true;
            default:
                return false;
        }
    }

    public void deleteBookmarks(BookmarkItem... bookmarkItems) {
        final Activity activity = i();
        // Nothing happens when there are no items or when i() returns null.
        if (activity != null && bookmarkItems.length > 0) {
            // More than one item shows the count, and exactly one shows its title. The text goes
            // through Html.fromHtml, so these strings may hold markup.
            String message = bookmarkItems.length > 1 ? a(R.string.alert_delete_message_multi, new Object[]{Integer.valueOf(bookmarkItems.length)}) : a(R.string.alert_delete_message_single, new Object[]{bookmarkItems[0].getTitle()});
            final BookmarkItem[] bookmarkItemArr = bookmarkItems;
            new android.support.v7.app.c.a(activity, R.style.BaseDialogTheme).a(R.string.alert_delete_title).b(Html.fromHtml(message)).b(R.string.alert_button_cancel, null).a(R.string.alert_button_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Remove the items from the list and build a where clause matching all their ids
                    StringBuilder builder = new StringBuilder();
                    // For ids 3 and 7 this builds "_id == 3 OR _id == 7". Rows leave the list at
                    // once, before the database delete runs.
                    for (BookmarkItem bookmarkItem : bookmarkItemArr) {
                        adapter.remove(bookmarkItem);
                        if (builder.length() > 0) {
                            builder.append(" OR ");
                        }
                        builder.append("_id == ").append(bookmarkItem.getId());
                    }
                    if (builder.length() > 0) {
                        final String where = builder.toString();
                        // The delete and its event log run on the shared executor, off the UI
                        // thread.
                        ApplicationManager.getInstance().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                CupboardFactory.cupboard().withDatabase(DatabaseProvider.getWritableDatabase()).delete(BookmarkItem.class, where, new String[0]);
                                EventLogger.logEvent("Bookmark delete");
                            }
                        });
                    }
                    finishActionMode();
                }
            }).b().show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final Activity activity = i();
        if (activity != null) {
            BookmarkItem bookmark = this.adapter.getItemAt(position);
            String webpageAddress = ApplicationManager.getInstance().getNavigator().getCurrentPage().getUrl();
            String bookmarkUrl = bookmark.getUrl();
            // Only navigate when the bookmark isn't the page already shown
            if (!bookmarkUrl.equals(webpageAddress)) {
                ApplicationManager.getInstance().getNavigator().open(UrlUtils.parse(bookmarkUrl));
            }
            EventLogger.logEvent("Open bookmark item");
            // The activity closes on every tap, including when the bookmark is already the current
            // page.
            activity.finish();
        }
    }

}
