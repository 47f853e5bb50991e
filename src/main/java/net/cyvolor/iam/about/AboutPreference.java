package net.cyvolor.iam.about;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import net.intermedia.appid.R;

public class AboutPreference extends Preference {

  public AboutPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initLayout();
  }

  public AboutPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    initLayout();
  }

  public AboutPreference(Context context) {
    super(context);
    initLayout();
  }

  private void initLayout() {
    setLayoutResource(R.layout.copyright_layout);
  }
}
