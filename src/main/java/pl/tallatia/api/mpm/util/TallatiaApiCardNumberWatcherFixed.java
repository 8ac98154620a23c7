package pl.tallatia.api.mpm.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the card number field readable while it is typed: digits only, in groups of four
 * separated by a space ("5555 5555 5555 4444"). The cursor stays behind the same digit it was
 * behind before the text was regrouped.
 */
public class TallatiaApiCardNumberWatcherFixed implements TextWatcher {

	private static final int GROUP_LENGTH = 4;

	private final EditText mEditText;

	/**
	 * Set while the watcher rewrites the text itself, so that change is not formatted again.
	 */
	private boolean mFormatting;

	public TallatiaApiCardNumberWatcherFixed(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mFormatting) {
			return;
		}
		String text = s.toString();
		String formatted = group(removeAllInvalidChars(text));
		if (formatted.equals(text)) {
			return;
		}
		int cursor = mEditText.getSelectionEnd();
		if (cursor < 0 || cursor > text.length()) {
			cursor = text.length();
		}
		int digitsBeforeCursor = removeAllInvalidChars(text.substring(0, cursor)).length();

		mFormatting = true;
		s.replace(0, s.length(), formatted);
		mFormatting = false;

		mEditText.setSelection(Math.min(positionAfterDigits(s.toString(), digitsBeforeCursor), s.length()));
	}

	/**
	 * Keeps only the characters 0 to 9, e.g. "5555 5555-5555" gives "555555555555".
	 */
	public static String removeAllInvalidChars(String source) {
		StringBuilder sb = new StringBuilder(source.length());
		for (int k = 0; k < source.length(); k++) {
			char chr = source.charAt(k);
			if (chr >= '0' && chr <= '9') {
				sb.append(chr);
			}
		}
		return sb.toString();
	}

	private static String group(String digits) {
		StringBuilder sb = new StringBuilder(digits.length() + digits.length() / GROUP_LENGTH);
		for (int k = 0; k < digits.length(); k++) {
			if (k > 0 && k % GROUP_LENGTH == 0) {
				sb.append(' ');
			}
			sb.append(digits.charAt(k));
		}
		return sb.toString();
	}

	/**
	 * The index just behind the given number of digits in the grouped text.
	 */
	private static int positionAfterDigits(String grouped, int digits) {
		int position = 0;
		int seen = 0;
		while (position < grouped.length() && seen < digits) {
			if (grouped.charAt(position) != ' ') {
				seen++;
			}
			position++;
		}
		return position;
	}

}
