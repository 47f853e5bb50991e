/*
 * The same toolbar shell as the other screens, hosting HistoryFragment. The clear item in the menu
 * is passed to the fragment, and other items fall through to BaseActivity, which closes the screen
 * on home.
 */
package net.cyvolor.iam.history;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import net.cyvolor.iam.util.app.BaseActivity;
import net.intermedia.appid.R;

/**
 * Hosts the history list, with Clear history in its options menu.
 */
public class HistoryActivity extends BaseActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    prepareWindow();
    setContentView(R.layout.settings_toolbar);
    setupToolbar();
    // Only on first creation; after a restore the fragment manager brings the fragment back.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.content, new HistoryFragment()).commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.history_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() == R.id.clear_history_menu_id) {
      ((HistoryFragment) getSupportFragmentManager().findFragmentById(R.id.content)).showClearHistoryDialog();
      // True marks the item as handled, so the base class doesn't act on it too.
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
