/*
 * Attaches ZipCodeWatcher to an EditText and checks how the text ends up after typing, deleting
 * and whole-value setText calls. type() appends one character at a time through the Editable, and
 * backspace() removes the last one. Each helper returns the resulting text.
 */
package pl.tallatia.eurofloris.ui.util;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The postcode field's "NN-NNN" formatting while typing, deleting and pasting. */
@RunWith(RobolectricTestRunner.class)
public class ZipCodeWatcherTest {

	private EditText post;

	@Before
	public void setUp() {
		post = new EditText(RuntimeEnvironment.getApplication());
		// The instance is not kept. The tests rely on the constructor alone hooking the watcher to
		// the field.
		new ZipCodeWatcher(post);
	}

	private String type(String keys) {
		for (char key : keys.toCharArray()) {
			// Appending through the Editable one character at a time gives the watcher a separate
			// change for each key, as typing would.
			post.getText().append(key);
		}
		return post.getText().toString();
	}

	private String backspace() {
		post.getText().delete(post.length() - 1, post.length());
		return post.getText().toString();
	}

	@Test
	public void typingPutsTheDashAfterTwoDigitsAndStopsAtSixCharacters() {
		// The dash appears as soon as two digits are in. A seventh character is dropped, so
		// "80-180" stays six characters long.
		assertEquals("80-", type("80"));
		assertEquals("80-180", type("180"));
		assertEquals("80-180", type("1"));
		// The field is emptied first, so the next setText replaces an empty field with a whole
		// value.
		post.setText("");
		post.setText("31000"); // filled in whole, as from a saved person
		assertEquals("31-000", post.getText().toString());
	}

	@Test
	public void deletingDropsTheDashWithTheDigitAfterIt() {
		// Going back from "80-180", the steps give "80-18", then "80-1", then "80". The dash
		// leaves together with the digit that followed it.
		type("80180");
		assertEquals("80-18", backspace());
		backspace();
		assertEquals("80", backspace());
		post.setText("80-180");
		// Deleting the dash by itself is undone, and the text stays "80-180".
		post.getText().delete(2, 3); // the dash alone cannot be removed
		assertEquals("80-180", post.getText().toString());
	}

	@Test
	public void pastedTextInTheWrongShapeIsRefused() {
		// Six digits without a dash, and a dash in the wrong place, both leave the field empty
		// instead of being reshaped.
		post.setText("801801");
		assertEquals("", post.getText().toString());
		post.setText("801-80");
		assertEquals("", post.getText().toString());
	}
}
