/*
 * Text watcher that rolls an EditText back to its previous text whenever an edit pushes it past
 * maxLines. It only acts once it is registered on that same EditText.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Utility class which limits the number of lines in an EditText
 */

public class EditTextLinesLimiter implements TextWatcher {

    private EditText editText;

    private int maxLines;

    private String lastValue = "";


    public EditTextLinesLimiter(final EditText editText, final int maxLines) {

        this.editText = editText;
        this.maxLines = maxLines;
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        // Snapshot taken before every change; afterTextChanged restores it.
        lastValue = charSequence.toString();
    }

    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    public void afterTextChanged(Editable editable) {

        if (editText.getLineCount() > maxLines) {

            // The cursor is placed one before its position after the edit, but never beyond the
            // end of the restored text.
            int editStart = editText.getSelectionStart() - 1;
            editText.setText(lastValue);
            int newEditValue = editStart >= editText.length() ? editText.length() : editStart;
            editText.setSelection(newEditValue);
        }
    }
}
