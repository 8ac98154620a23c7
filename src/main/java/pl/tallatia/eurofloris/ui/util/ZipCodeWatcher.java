/*
 * Keeps a postcode EditText in the NN-NNN shape while the user types. It registers itself on the
 * field and saves the previous text before each change. After each change it either inserts a dash
 * after two characters, drops a dangling dash on deletion, or restores the previous text when the
 * input grows too long.
 */
package pl.tallatia.eurofloris.ui.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import pl.tallatia.api.mpm.util.SimpleLog;

public class ZipCodeWatcher implements TextWatcher {
    private static final String TAG = ZipCodeWatcher.class.getSimpleName();

    private final EditText editText;
    private        String  oldText;

    public ZipCodeWatcher(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        SimpleLog.d(TAG + s + " before " + before + " count " + count);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        SimpleLog.d(TAG + s + " after " + after + " count " + count);
        // Saved here because afterTextChanged compares the new text against it.
        oldText = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The setText calls below run this watcher again. Each replacement is written so that the
        // second pass makes no further change. For example, "12" becomes "12-", and the next pass
        // sees the dash at position 2 with one character after it and stops.
        String newText = s.toString();
        SimpleLog.d(TAG + " oldText: " + oldText);
        SimpleLog.d(TAG + " newText: " + newText);

        if (newText.length() < oldText.length()) {
            SimpleLog.d(TAG + "Deleting text");
            if (newText.length() == 0) {
                return;
            }
            // Deleting the last digit after the dash leaves a trailing dash, which is removed as
            // well. So "12-3" shortened to "12-" becomes "12".
            if (newText.charAt(newText.length() - 1) == '-') {
                String replaceText = newText.substring(0, newText.length() - 1);
                editText.setText(replaceText);
                try {
                    editText.setSelection(replaceText.length());
                } catch (IndexOutOfBoundsException ex) {
                    // ignore
                }
            } else if (newText.length() == 5 && oldText.length() == 6 && newText.indexOf('-') == -1) {
                editText.setText(oldText);
            }

        } else {
            int dashPos = newText.indexOf('-');
            if (dashPos == -1) {
                // Six or more characters without a dash are rejected. Two to five characters get a
                // dash after the second one, so pasting "12345" gives "12-345".
                if (newText.length() > 5) {
                    editText.setText(oldText);
                    return;
                } else if (newText.length() >= 2) {
                    String replaceText = newText.substring(0, 2) + '-' + newText.substring(2);
                    editText.setText(replaceText);
                    try {
                        editText.setSelection(replaceText.length());
                    } catch (IndexOutOfBoundsException ex) {
                        // ignore
                    }
                }
            } else if (dashPos > 2 || newText.length() - dashPos > 4) {
                editText.setText(oldText);
                try {
                    editText.setSelection(oldText.length() - 1);
                } catch (IndexOutOfBoundsException ex) {
                    // ignore
                }
            }
        }
    }
}
