/*
 * Binds history items to site_item rows in a list, recycling views through a ViewHolder kept in
 * each row's tag. Each row shows the site name, the URL and a favicon loaded through Universal
 * Image Loader with one shared set of display options. A date header appears only where the day
 * changes from the row above. Rows are highlighted when their item is in selectedItems.
 */
package net.cyvolor.iam.history;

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

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.cyvolor.iam.database.models.HistoryItem;
import net.cyvolor.iam.util.date.DateUtils;
import net.intermedia.appid.R;

public class HistoryAdapter extends ArrayAdapter {

  /**
   * Shared by every adapter instance; formats header dates as abbreviated month, two-digit day and
   * four-digit year in the device's default locale.
   */
  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

  private Set<HistoryItem> selectedItems = new HashSet<>();
  private DisplayImageOptions displayOptions;

  public HistoryAdapter(Context context, List<HistoryItem> items) {
    super(context, 0, items);
  }

  /**
   * Routed through getHistoryItem, so an out-of-range position returns null instead of throwing.
   */
  @Override
  public Object getItem(final int position) {
    return getHistoryItem(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final HistoryItem item = getHistoryItem(position);
    // For position 0 this lookup is out of range and returns null, so the first row always gets a
    // header.
    final HistoryItem prevItem = getHistoryItem(position - 1);

    final ViewHolder holder;
    // A new row is inflated and its child views looked up once; a recycled row reuses the holder
    // stored in its tag.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.site_item, parent, false);
      holder.itemLayout = convertView.findViewById(R.id.item_main_layout);
      holder.dateView = (TextView) convertView.findViewById(R.id.history_item_date);
      holder.thumbView = (ImageView) convertView.findViewById(R.id.thumb_icon);
      holder.nameView = (TextView) convertView.findViewById(R.id.history_item_site_name);
      holder.urlView = (TextView) convertView.findViewById(R.id.history_item_site_url_id);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.itemLayout.setSelected(selectedItems.contains(item));

    // The date header is shown only for the first item of each day
    if (prevItem == null || !DateUtils.isSameDay(item.getDate(), prevItem.getDate())) {
      holder.dateView.setVisibility(View.VISIBLE);
      // Items dated on the current day show Today instead of a formatted date.
      if (DateUtils.isSameDay(item.getDate(), System.currentTimeMillis())) {
        holder.dateView.setText(R.string.today);
      } else {
        holder.dateView.setText(DATE_FORMAT.format(item.getDate()));
      }
    } else {
      // GONE rather than INVISIBLE, so rows after the first of a day take no header space.
      holder.dateView.setVisibility(View.GONE);
    }

    holder.nameView.setText(item.getName());
    holder.urlView.setText(item.getUrl());
    final ImageLoader imageLoader = ImageLoader.getInstance();
    imageLoader.displayImage(item.getFavIconUrl(), holder.thumbView, buildDisplayOptions());

    return convertView;
  }

  public HistoryItem getHistoryItem(final int position) {
    return position >= 0 && position < getCount() ? (HistoryItem) super.getItem(position) : null;
  }

  private DisplayImageOptions buildDisplayOptions() {
    // Built on first use and reused for every row. The placeholder logo stands in for an empty
    // URL, during loading and after a failed load.
    if (displayOptions == null) {
      displayOptions =
        new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.NONE_SAFE)
          .showImageForEmptyUri(R.drawable.logo_placeholder).showImageOnLoading(R.drawable.logo_placeholder).showImageOnFail(R.drawable.logo_placeholder)
          .build();
    }

    return displayOptions;
  }

  private static class ViewHolder {
    View itemLayout;
    TextView dateView;
    ImageView thumbView;
    TextView nameView;
    TextView urlView;
  }
}
