package net.cyvolor.iam.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;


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

  private PreferenceFragment open(final AboutActivity activity) {
    return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
  }

  @Test
  public void showsVersionsAndOpensLegalPage() {
    AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    PreferenceFragment fragment = open(activity);
    assertEquals("1.0", fragment.findPreference("application_version").getSummary());
    assertEquals(activity.getString(R.string.extension_not_installed_yet), fragment.findPreference("extension_version").getSummary());

    fragment.findPreference("legal_information").getOnPreferenceClickListener().onPreferenceClick(fragment.findPreference("legal_information"));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(LegalActivity.class.getName(), started.getComponent().getClassName());

    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("extension_version", "2.5").commit();
    AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
    assertEquals("2.5", open(again).findPreference("extension_version").getSummary());

    again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(again.isFinishing());
  }
}
