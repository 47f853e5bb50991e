/*
 * Edits a bookmark that arrives as the serializable extra "arg_bookmark_item". It fills a label
 * field and an address field from the bookmark and sets the result to canceled by default. Save
 * checks that neither field is empty, writes both into the bookmark and returns it under the same
 * extra key with RESULT_OK. Leaving through home keeps the canceled result.
 */
package net.cyvolor.iam.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import net.cyvolor.iam.database.models.BookmarkItem;
import net.cyvolor.iam.util.app.BaseActivity;
import net.intermedia.appid.R;

public class BookmarkEditActivity extends BaseActivity {

    private BookmarkItem bookmarkItem;
    private EditText labelText;
    private EditText addressText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bookmark);
        setupToolbar();
        this.labelText = (EditText) findViewById(R.id.label_text);
        this.addressText = (EditText) findViewById(R.id.address_text);
        Intent intent = getIntent();
        // The extra must be present; the two following lines dereference the bookmark without a
        // check.
        this.bookmarkItem = (BookmarkItem) intent.getSerializableExtra("arg_bookmark_item");
        this.labelText.setText(this.bookmarkItem.getTitle());
        this.addressText.setText(this.bookmarkItem.getUrl());
        // Set up front so that home, back or any other exit without a valid save reports
        // cancellation to the caller.
        setResult(RESULT_CANCELED, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_item_save:
                // If validation fails, the activity stays open and the failing field shows an
                // error.
                if (validateInputs()) {
                    updateBookmarkFromInputs();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("arg_bookmark_item", this.bookmarkItem);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    break;
                }
                break;
            default:
                // Items this activity doesn't handle are passed to the base class, and its return
                // value is used.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void updateBookmarkFromInputs() {
        this.bookmarkItem.setTitle(this.labelText.getText().toString());
        this.bookmarkItem.setUrl(this.addressText.getText().toString());
    }

    /**
     * Fields are checked label first. When both are empty, only the label gets an error on this
     * tap, and the address is flagged on a later tap once the label is filled.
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
}
