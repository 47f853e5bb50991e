/*
 * Shows the about screen: a toolbar layout whose content area is filled with AboutFragment. The
 * toolbar's home button closes the activity.
 */
package net.cyvolor.iam.about;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.cyvolor.iam.util.app.BaseActivity;
import net.intermedia.appid.R;

public class AboutActivity extends BaseActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    prepareWindow();
    setContentView(R.layout.settings_toolbar);
      setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    // commitAllowingStateLoss lets the transaction go through even if the activity state was
    // already saved, instead of throwing.
    getFragmentManager().beginTransaction().replace(R.id.content, new AboutFragment()).commitAllowingStateLoss();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
