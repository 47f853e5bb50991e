/*
 * One walk through the About screen. It checks the up arrow, the application version summary, and
 * the extension summary while no extension version is stored. It opens the legal row into
 * LegalActivity and closes it with home. Then it stores an extension version in the default
 * preferences and checks that a new About screen shows it.
 */
package net.cyvolor.iam.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cyvolor.iam.LegalActivity;
import net.intermedia.appid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

  private static PreferenceScreen screen(final AboutActivity activity) {
    // A framework PreferenceFragment, so it is found through getFragmentManager rather than the
    // support manager.
    return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content)).getPreferenceScreen();
  }

  @Test
  public void showsVersionsAndOpensLegalPage() {
    AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    PreferenceScreen screen = screen(activity);
    assertEquals("1.0", screen.findPreference("application_version").getSummary());
    // Nothing is stored under extension_version yet, so getExtensionVersion returns null and the
    // not-installed text is shown.
    assertEquals(activity.getString(R.string.extension_not_installed_yet), screen.findPreference("extension_version").getSummary());
    View legalRow = screen.getRootAdapter().getView(2, null, null);
    assertEquals(activity.getString(R.string.copyright_label), ((TextView) legalRow.findViewById(android.R.id.summary)).getText().toString());

    // The tap starts an activity; the recorded intent is used to build LegalActivity, so the test
    // follows the real intent.
    screen.onItemClick(null, null, 2, 0);
    Intent started = shadowOf(activity).getNextStartedActivity();
    LegalActivity legal = Robolectric.buildActivity(LegalActivity.class, started).setup().get();
    // LegalActivity adds its TextView as the only child of content, hence child 0.
    TextView legalText = (TextView) ((ViewGroup) legal.findViewById(R.id.content)).getChildAt(0);
    assertEquals(legal.getString(R.string.legal_text), legalText.getText().toString());
    legal.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(legal.isFinishing());

    // commit rather than apply, so the value is written before the next screen reads it.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("extension_version", "2.5").commit();
    AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
    assertEquals("2.5", screen(again).findPreference("extension_version").getSummary());
    again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(again.isFinishing());
  }
}
