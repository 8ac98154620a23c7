/*
 * Checks ValidateUserTemplate.validate() on an eight-field form built in a real Activity. setUp
 * fills every field with valid values, and each test breaks only the fields it is about. The test
 * then asserts the boolean result, the error text set on fields and which field took focus.
 * receiverValid and senderValid differ only in which optional field they pass: the receiver gets
 * company with no email, and the sender gets email with no company.
 */
package pl.tallatia.eurofloris.ui.util;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.tallatia.euroflorist.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The receiver/sender form rules the checkout and settings screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ValidateUserTemplateTest {

	/**
	 * A real Activity is needed so the fields can take focus and resource strings can be read.
	 */
	private Activity activity;
	/** first name, last name, city, postcode, address, phone, company, email */
	private final EditText[] f = new EditText[8];

	@Before
	public void setUp() {
		// Attaching the form as content view and idling the main looper runs queued layout work
		// before any field is asked to take focus.
		activity = Robolectric.setupActivity(Activity.class);
		LinearLayout form = new LinearLayout(activity);
		for (int i = 0; i < f.length; i++) {
			f[i] = new EditText(activity);
			form.addView(f[i]);
		}
		activity.setContentView(form);
		shadowOf(Looper.getMainLooper()).idle();
		// Company is left empty in the baseline, and the receiver still passes with it, so an
		// empty company is allowed.
		String[] good = { "Anna", "Nowak", "Gdańsk", "80-180", "Długa 1", "600123456", "", "anna@example.pl" };
		for (int i = 0; i < f.length; i++) {
			f[i].setText(good[i]);
		}
	}

	private boolean receiverValid() {
		return new ValidateUserTemplate(activity, f[0], f[1], f[2], f[3], f[4], f[5], f[6], null).validate();
	}

	private boolean senderValid() {
		// Company is null here, and email is the extra field that gets checked.
		return new ValidateUserTemplate(activity, f[0], f[1], f[2], f[3], f[4], f[5], null, f[7]).validate();
	}

	@Test
	public void completeReceiverAndSenderPassWithoutErrors() {
		f[7].setText("");
		assertTrue(receiverValid()); // a receiver has no e-mail to check
		f[7].setText("anna@example.pl");
		f[6].setText("");
		assertTrue(senderValid());
		// After both passes, no field carries a leftover error.
		for (EditText field : f) {
			assertNull(field.getError());
		}
	}

	@Test
	public void postcodeMustBeTwoDigitsDashThreeDigits() {
		// These values cover empty, no dash, dash in the wrong place, letters and too many digits;
		// each must fail with the postcode message.
		for (String bad : new String[] { "", "80180", "801-80", "8a-180", "80-18x", "80-1800", "801800" }) {
			f[3].setText(bad);
			assertFalse(bad, receiverValid());
			// getError returns a CharSequence, so it is turned into a String before comparing.
			assertEquals(bad, activity.getString(R.string.ef_validate_post), String.valueOf(f[3].getError()));
		}
		// Surrounding spaces are tolerated.
		f[3].setText(" 80-180 ");
		assertTrue(receiverValid());
	}

	@Test
	public void phoneEmailAndTheFirstWrongFieldTakingFocus() {
		// Eight digits are refused, while the nine-digit baseline passes.
		f[5].setText("60012345");
		assertFalse(receiverValid());
		assertEquals(activity.getString(R.string.ef_validate_phone), String.valueOf(f[5].getError()));
		// The only failing field takes focus.
		assertTrue(f[5].isFocused());

		// Two fields fail at once. Focus goes to the last name because it comes earlier in the
		// order, yet the address still gets its error. This shows validation goes on past the
		// first failure, and the valid first name gets no error.
		f[1].setText("");
		f[4].setText("");
		assertFalse(receiverValid());
		assertTrue(f[1].isFocused()); // in form order: names, postcode, address, city, phone
		assertNotNull(f[4].getError());
		assertNull(f[0].getError());

		f[1].setText("Nowak");
		f[4].setText("Długa 1");
		// Focus is moved away first, so isFocused below proves validate moved it back to the
		// phone.
		f[0].requestFocus();
		f[5].setText(""); // an empty phone is marked and focused too
		assertFalse(receiverValid());
		assertNotNull(f[5].getError());
		assertTrue(f[5].isFocused());

		f[5].setText("600123456");
		// A sender must have an email, so the empty field is refused with the email message.
		f[7].setText("");
		assertFalse(senderValid());
		assertEquals(activity.getString(R.string.ef_validate_email), String.valueOf(f[7].getError()));
	}
}
