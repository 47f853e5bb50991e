/*
 * Both edit paths end in onBookmarkEdited. It writes the item with Cupboard and passes it to the
 * list fragment, so the row on screen matches the stored row. The dialog calls onBookmarkEdited
 * through ResultListener. The activity's result arrives through onActivityResult under the same
 * extra key that editBookmark sent it with.
 */
package net.cyvolor.iam.bookmark;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import net.cyvolor.iam.database.DatabaseManager;
import net.cyvolor.iam.database.models.BookmarkItem;
import net.cyvolor.iam.util.app.BaseActivity;
import net.intermedia.appid.R;

/**
 * Hosts the bookmark list. A bookmark is edited in a dialog on large screens and in
 * BookmarkEditActivity elsewhere; either result is saved and shown in the list.
 */
public class BookmarksActivity extends BaseActivity implements BookmarkEditDialog.ResultListener {

  /**
   * Ties the edit activity's result to its request in onActivityResult.
   */
  private static final int REQUEST_EDIT_BOOKMARK = 1;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    prepareWindow();
    setContentView(R.layout.settings_toolbar);
    setupToolbar();
    // After recreation the fragment manager restores the list itself, and adding another here
    // would stack two lists.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.content, new BookmarkListFragment()).commit();
    }
  }

  public void editBookmark(final BookmarkItem bookmarkItem) {
    // Masks the size class out of screenLayout. The classes are ordered small < normal < large <
    // xlarge, so >= LARGE covers large and xlarge.
    final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
      BookmarkEditDialog.newInstance(bookmarkItem).show(getSupportFragmentManager(), "edit_bookmark");
    } else {
      final Intent intent = new Intent(this, BookmarkEditActivity.class);
      intent.putExtra("arg_bookmark_item", bookmarkItem);
      startActivityForResult(intent, REQUEST_EDIT_BOOKMARK);
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled edit leaves both the database and the list untouched.
    if (requestCode == REQUEST_EDIT_BOOKMARK && resultCode == RESULT_OK) {
      onBookmarkEdited((BookmarkItem) data.getSerializableExtra("arg_bookmark_item"));
    }
  }

  @Override
  public void onBookmarkEdited(final BookmarkItem bookmarkItem) {
    // Cupboard's put inserts when _id is null and otherwise replaces the row with that id, so an
    // edited bookmark overwrites its own row.
    cupboard().withDatabase(DatabaseManager.getWritableDb()).put(bookmarkItem);
    final BookmarkListFragment fragment = (BookmarkListFragment) getSupportFragmentManager().findFragmentById(R.id.content);
    // The content container may hold no list fragment; the database write above still stands.
    if (fragment != null) {
      fragment.updateBookmark(bookmarkItem);
    }
  }
}
