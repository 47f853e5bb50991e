/*
 * Checks that a MaterialEdittextPreference added to AboutActivity's preference screen opens its
 * dialog when clicked. It also checks that the dialog's theme resolves colorAccent to the app's
 * primary color. AboutActivity serves only as a host with a PreferenceFragment in R.id.content.
 */
package net.cyvolor.iam.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.TypedValue;

import net.cyvolor.iam.about.AboutActivity;
import net.intermedia.appid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialEdittextPreferenceTest {

  @Test
  public void clickOpensEditTextDialogUnderDialogTheme() {
    AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    PreferenceScreen screen = ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content)).getPreferenceScreen();
    MaterialEdittextPreference preference = new MaterialEdittextPreference(activity);
    preference.setKey("home_page");
    screen.addPreference(preference);
    // Idling lets the screen's list pick up the added preference before it is clicked.
    shadowOf(Looper.getMainLooper()).idle();

    // The preference was added last, so its position is count - 1.
    screen.onItemClick(null, null, screen.getPreferenceCount() - 1, 0);
    Dialog dialog = preference.getDialog();
    assertTrue(dialog.isShowing());
    TypedValue accent = new TypedValue();
    dialog.getContext().getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
    // The accent color resolved from the dialog's own context must match R.color.primary, which
    // shows the dialog uses the dialog theme rather than the activity theme.
    assertEquals(activity.getResources().getColor(R.color.primary, null), accent.data);
  }
}
