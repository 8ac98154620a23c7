/*
 * Drives an EditText with the watcher attached and checks the text it leaves after a whole-text
 * replacement, an insert in the middle and deletions, plus the static filter that keeps only
 * digits.
 */
package pl.tallatia.api.mpm.util;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The card number field keeps readable groups of four as digits are typed, pasted or removed. */
@RunWith(RobolectricTestRunner.class)
public class TallatiaApiCardNumberWatcherFixedTest {

	@Test
	public void numberIsRegroupedAndTheCursorStaysBehindTheSameDigit() {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		field.addTextChangedListener(new TallatiaApiCardNumberWatcherFixed(field));

		// The hyphen and the missing space are dropped and the sixteen digits regrouped into four
		// groups of four.
		field.setText("4111-1111 11111111");
		assertEquals("4111 1111 1111 1111", field.getText().toString());

		field.setText("41111");
		assertEquals("4111 1", field.getText().toString());
		field.setSelection(1);
		// Inserting 2 after the first digit gives the digits 421111, regrouped as 4211 11; the
		// cursor lands at 2, right after the new digit, because no space comes before it.
		field.getText().insert(1, "2");
		assertEquals("4211 11", field.getText().toString());
		assertEquals(2, field.getSelectionEnd());

		field.setSelection(7);
		field.getText().delete(6, 7);
		assertEquals("4211 1", field.getText().toString());
		// Removing the last digit together with the space before it leaves 4211, with no trailing
		// space.
		field.getText().delete(4, 6);
		assertEquals("4211", field.getText().toString());
	}

	@Test
	public void invalidCharsAreRemovedLeavingDigits() {
		assertEquals("41111111", TallatiaApiCardNumberWatcherFixed.removeAllInvalidChars(" 4111-1111a/"));
		assertEquals("", TallatiaApiCardNumberWatcherFixed.removeAllInvalidChars("abc"));
	}
}
