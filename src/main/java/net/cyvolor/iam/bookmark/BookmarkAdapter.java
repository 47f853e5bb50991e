/*
 * Shows bookmark rows with title, URL and favicon, and keeps a set of selected bookmarks so the
 * row and its divider can be drawn as selected. Callers change the selection through
 * setItemSelected and setSelectionMode, and each of these calls notifyDataSetChanged so that
 * getView redraws the rows from the set. getItem goes through getItemAt, which returns null for
 * out-of-range positions. getView relies on that to look one row ahead past the last item.
 * updateItem edits a matching row's item in place instead of replacing it.
 */
package net.cyvolor.iam.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.cyvolor.iam.database.models.BookmarkItem;
import net.intermedia.appid.R;

public class BookmarkAdapter extends ArrayAdapter {
    private DisplayImageOptions displayOptions;
    /**
     * Shared by getView, the selection methods and callers of getSelectedItems. Lookups use
     * contains, so they depend on BookmarkItem's equals and hashCode.
     */
    private Set<BookmarkItem> selectedItems;

    private static class ViewHolder {
        View divider;
        View itemLayout;
        TextView siteName;
        TextView siteUrl;
        ImageView thumbIcon;
    }

    public BookmarkAdapter(Context context, List<BookmarkItem> bookmarkList) {
        super(context, 0, bookmarkList);
        this.selectedItems = new HashSet<>();
    }

    @Override
    public Object getItem(int position) {
        // Overridden so that any position outside 0..getCount()-1 yields null instead of throwing.
        return getItemAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isNextItemSelected = true;
        BookmarkItem currentItem = (BookmarkItem) getItem(position);
        // For the last row, position + 1 equals getCount(), so nextItem is null and that row's
        // divider depends only on its own selection.
        BookmarkItem nextItem = (BookmarkItem) getItem(position + 1);
        ViewHolder holder;
        // Recycled rows carry their ViewHolder as a tag, so the view lookups run only once per
        // inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.site_item, parent, false);
            holder.itemLayout = convertView.findViewById(R.id.item_main_layout);
            holder.thumbIcon = (ImageView) convertView.findViewById(R.id.thumb_icon);
            holder.siteName = (TextView) convertView.findViewById(R.id.history_item_site_name);
            holder.siteUrl = (TextView) convertView.findViewById(R.id.history_item_site_url_id);
            holder.divider = convertView.findViewById(R.id.list_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        boolean isItemSelected = this.selectedItems.contains(currentItem);
        // The divider is highlighted when this item or the one below it is selected
        if (!(nextItem != null && this.selectedItems.contains(nextItem))) {
            isNextItemSelected = false;
        }
        // With rows 3 and 4 where only 4 is selected, row 3's divider is selected because of the
        // next item, and row 4's divider is selected because of its own item.
        holder.divider.setSelected(isNextItemSelected | isItemSelected);
        holder.itemLayout.setSelected(isItemSelected);
        holder.siteName.setText(currentItem.getTitle());
        holder.siteUrl.setText(currentItem.getUrl());
        ImageLoader.getInstance().displayImage(currentItem.getFavIconUrl(), holder.thumbIcon, getDisplayOptions());
        return convertView;
    }

    public BookmarkItem getItemAt(int index) {
        // With 5 items, index 5 or -1 gives null and index 4 gives the last item.
        return (index < 0 || index >= getCount()) ? null : (BookmarkItem) super.getItem(index);
    }

    private DisplayImageOptions getDisplayOptions() {
        // Built lazily on the first bind and reused for every row after that.
        if (this.displayOptions == null) {
            // The placeholder logo shows while loading, on failure and for an empty favicon URL;
            // images are cached both in memory and on disk.
            this.displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.NONE_SAFE).showImageForEmptyUri(R.drawable.logo_placeholder).showImageOnLoading(R.drawable.logo_placeholder).showImageOnFail(R.drawable.logo_placeholder).build();
        }
        return this.displayOptions;
    }

    public void setItemSelected(int position, boolean isSelected) {
        BookmarkItem item = getItemAt(position);
        if (isSelected) {
            this.selectedItems.add(item);
        } else {
            this.selectedItems.remove(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Entering selection mode keeps the current set, and leaving it empties the set; both cases
     * redraw the list.
     */
    public void setSelectionMode(boolean isSelectionMode) {
        if (!isSelectionMode) {
            this.selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    public Set<BookmarkItem> getSelectedItems() {
        // Returns the adapter's own set and not a copy, so later selection changes show up in the
        // caller's reference.
        return this.selectedItems;
    }

    /**
     * Scans rows in order, copies URL and title into the first item whose id matches, and redraws.
     * If no id matches, nothing changes.
     */
    public void updateItem(BookmarkItem updatedBookmark) {
        for (int i = 0; i < getCount(); i++) {
            BookmarkItem item = getItemAt(i);
            if (item.getId() == updatedBookmark.getId()) {
                item.setUrl(updatedBookmark.getUrl());
                item.setTitle(updatedBookmark.getTitle());
                notifyDataSetChanged();
                return;
            }
        }
    }
}
