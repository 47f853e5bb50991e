/*
 * Activities call prepareWindow, then setContentView with a layout holding R.id.toolbar, then
 * setupToolbar. Setting the action bar also turns on the up arrow, and onOptionsItemSelected
 * closes the screen on it.
 */
package net.cyvolor.iam.util.app;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

import net.intermedia.appid.R;

/**
 * An activity whose layout's Toolbar is the action bar, with a home button that closes it.
 */
public class BaseActivity extends AppCompatActivity {

  /**
   * Called before setContentView: the window gets no action bar of its own, so the layout's
   * Toolbar can take its place.
   */
  protected void prepareWindow() {
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  protected void setupToolbar() {
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
  }

  @Override
  public void setSupportActionBar(final Toolbar toolbar) {
    super.setSupportActionBar(toolbar);
    // Comes after super, which makes the toolbar the action bar; before that there is no support
    // action bar to configure.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // The home button closes this activity rather than navigating to a parent.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
