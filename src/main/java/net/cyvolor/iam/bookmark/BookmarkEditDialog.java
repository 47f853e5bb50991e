/*
 * Edits a bookmark in a dialog and hands the result to the host activity. The bookmark travels in
 * the fragment arguments under "argument_item", so it comes back when the fragment is recreated.
 * onAttach requires the activity to implement ResultListener. onCreateDialog fills the label and
 * address fields. onStart then replaces the save button's handler so that the dialog stays open
 * while a field is empty. A valid save writes both fields into the argument bookmark, passes it to
 * the listener and dismisses the dialog.
 */
package net.cyvolor.iam.bookmark;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.cyvolor.iam.database.models.BookmarkItem;
import net.intermedia.appid.R;

public class BookmarkEditDialog extends DialogFragment {
    /**
     * Non-null only between onAttach and onDetach; the save handler checks it before calling back.
     */
    private ResultListener listener;
    private EditText labelText;
    private EditText addressText;


    public interface ResultListener {
        void onBookmarkEdited(BookmarkItem bookmarkItem);
    }

    /**
     * Use this factory instead of the constructor, because getBookmark reads the bookmark from the
     * arguments it sets.
     */
    public static BookmarkEditDialog newInstance(BookmarkItem bookmarkItem) {
        Bundle args = new Bundle();
        args.putSerializable("argument_item", bookmarkItem);
        BookmarkEditDialog dialog = new BookmarkEditDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (ResultListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the activity and the interface it is missing.
            throw new ClassCastException(activity.toString() + " must implement BookmarkEditDialog.ResultListener interface");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that a save clicked after detaching doesn't call back into a released
        // activity.
        this.listener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_edit_bookmark, null);
        this.labelText = (EditText) view.findViewById(R.id.label_text);
        this.addressText = (EditText) view.findViewById(R.id.address_text);
        this.labelText.setText(getBookmark().getTitle());
        this.addressText.setText(getBookmark().getUrl());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.BaseDialogTheme);
        // Both buttons get null handlers here. The positive one is replaced in onStart().
        builder.setTitle(R.string.label_bookmarks_edit).setView(view).setNegativeButton(R.string.alert_button_cancel, null).setPositiveButton(R.string.alert_button_save, null);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog dialog = (AlertDialog) getDialog();
        // getDialog can be null, for example when the fragment isn't shown as a dialog, and then
        // no handler is installed.
        if (dialog != null) {
            // Replace the default positive button handler so the dialog stays open on invalid input
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the input is valid but no listener is attached, the click does nothing
                    // and the dialog stays open.
                    if (validateInputs() && BookmarkEditDialog.this.listener != null) {
                        // Reads the bookmark from the arguments and overwrites its title and URL
                        // with the field text before passing it on.
                        BookmarkItem updatedItem = getBookmark();
                        updatedItem.setTitle(labelText.getText().toString());
                        updatedItem.setUrl(addressText.getText().toString());
                        listener.onBookmarkEdited(updatedItem);
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Same rule as in the edit activity: label first, then address, and both must be non-empty.
     */
    private boolean validateInputs() {
        boolean isInputOk = false;
        if (!(this.labelText == null || this.addressText == null)) {
            if (TextUtils.isEmpty(this.labelText.getText())) {
                this.labelText.setError(getString(R.string.error_empty_field));
            } else if (TextUtils.isEmpty(this.addressText.getText())) {
                this.addressText.setError(getString(R.string.error_empty_field));
            } else {
                isInputOk = true;
            }
        }
        return isInputOk;
    }

    private BookmarkItem getBookmark() {
        // getArguments returns null when the dialog wasn't built through newInstance.
        return (BookmarkItem) getArguments().getSerializable("argument_item");
    }
}
