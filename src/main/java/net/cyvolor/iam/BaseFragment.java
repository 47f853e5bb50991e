/*
 * Loads a ListView in pages, the loading state living in two flags that the scroll listener and
 * setHasMore share. setupList installs the listener and asks for the first page at once. Each
 * later request starts at the count of rows already shown. Every startLoader call must be matched
 * by a setHasMore call, or loading stays true and no further page is ever asked for.
 */
package net.cyvolor.iam;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that loads in pages: the first when it is set up, the next each time it is scrolled to its
 * end, one load at a time, until a load reports that there is no more.
 */
public abstract class BaseFragment extends Fragment {

  /**
   * Rows asked for per load; with 250 rows the loads start at 0, 100 and 200, and the third
   * returns 50.
   */
  protected static final int PAGE_SIZE = 100;

  /**
   * True from a startLoader call until setHasMore; scroll events keep arriving during a load, and
   * this stops them from asking for the same page again.
   */
  private boolean loading;
  private boolean hasMore = true;

  protected void setupList(final ListView listView) {
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(final AbsListView view, final int scrollState) {}

      @Override
      public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // The check totalItemCount > 0 matters: on an empty list first + visible >= 0 always
        // holds, so an empty list would otherwise ask again for rows from 0 on every scroll event.
        if (!loading && hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
          loading = true;
          startLoader(totalItemCount, PAGE_SIZE);
        }
      }
    });
    // Both flags are reset, so a list that is set up again starts from the first page even after
    // an earlier load reported no more.
    loading = true;
    hasMore = true;
    startLoader(0, PAGE_SIZE);
  }

  /**
   * Ends the current load; with false, no further page is asked for.
   */
  protected void setHasMore(final boolean hasMore) {
    this.hasMore = hasMore;
    loading = false;
  }

  /**
   * Loads count rows from the start position and reports through setHasMore.
   */
  protected abstract void startLoader(int start, int count);
}
