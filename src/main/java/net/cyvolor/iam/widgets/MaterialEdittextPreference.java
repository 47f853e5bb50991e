/*
 * An EditTextPreference whose dialog is styled with BaseDialogTheme. It overrides getContext to
 * return a ContextThemeWrapper around the base context, built on first call and cached in a field;
 * the constructors and onPrepareDialogBuilder only defer to the superclass.
 */
package net.cyvolor.iam.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import net.intermedia.appid.R;

public class MaterialEdittextPreference extends EditTextPreference {

    /**
     * Stays null until the first getContext call, then holds the one wrapper that later calls
     * reuse.
     */
    private ContextThemeWrapper themedContext;

    public MaterialEdittextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MaterialEdittextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MaterialEdittextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEdittextPreference(Context context) {
        super(context);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
    }

    // Lazily wraps the base context with the dialog theme so the preference's dialog uses it.
    @Override
    public Context getContext() {
        if (themedContext == null)
            themedContext = new ContextThemeWrapper(super.getContext(), R.style.BaseDialogTheme);
        return themedContext;
    }
}
