/*
 * Builds the about preference list from preference_about. It fills the summaries with the app and
 * extension versions held by ApplicationManager and makes the legal entry open LegalActivity.
 */
package net.cyvolor.iam.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import net.cyvolor.iam.LegalActivity;
import net.cyvolor.iam.state.ApplicationManager;
import net.intermedia.appid.R;

public class AboutFragment extends PreferenceFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ApplicationManager applicationManager = ApplicationManager.getInstance();
    addPreferencesFromResource(R.xml.preference_about);
    Preference appVersionPreference = findPreference("application_version");
    appVersionPreference.setSummary(applicationManager.getApplicationVersion());
    Preference extensionVersionPreference = findPreference("extension_version");
    String extensionVersion = applicationManager.getExtensionVersion();
    // A null extension version is treated as the extension not being installed yet, and a fixed
    // string is shown instead.
    if (extensionVersion != null) {
      extensionVersionPreference.setSummary(extensionVersion);
    }
    else{
      extensionVersionPreference.setSummary(R.string.extension_not_installed_yet);
    }
    Preference legalPreference = findPreference("legal_information");
    legalPreference.setSummary(R.string.copyright_label);
    legalPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // The fragment may already be detached when the click arrives, in which case getActivity
        // returns null and nothing is started.
        final Activity activity = getActivity();
        if(activity != null){
          activity.startActivity(new Intent(activity, LegalActivity.class));
        }
        // Returning true marks the click as handled.
        return true;
      }
    });
  }
}
