/*
 * Builds its screen in code: the shared toolbar layout, then a TextView carrying the legal text
 * and the content padding, added as the only child of the content container.
 */
package net.cyvolor.iam;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cyvolor.iam.util.app.BaseActivity;
import net.intermedia.appid.R;

/**
 * Shows the legal information under the toolbar.
 */
public class LegalActivity extends BaseActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features can't be requested once content is set, so this comes before setContentView.
    prepareWindow();
    setContentView(R.layout.settings_toolbar);
    setupToolbar();
    final TextView legalText = new TextView(this);
    final int padding = getResources().getDimensionPixelSize(R.dimen.content_padding);
    legalText.setPadding(padding, padding, padding, padding);
    legalText.setText(R.string.legal_text);
    ((ViewGroup) findViewById(R.id.content)).addView(legalText);
  }
}
