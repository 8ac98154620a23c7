/*
 * Runs StandardPrefs on Robolectric's application context. It checks how one key holds a JSON
 * array of appended objects and how entries are removed by index or all at once. It also checks
 * how the phone and SMS code read when unset.
 */
package pl.tallatia.api.prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The store/read/delete/clear rules that Prefs and the payment SDK rest on. */
@RunWith(RobolectricTestRunner.class)
public class StandardPrefsTest {

	/**
	 * Each test gets a fresh instance, and Robolectric resets application storage between tests,
	 * so both tests start with unset keys.
	 */
	private final StandardPrefs prefs = new StandardPrefs(RuntimeEnvironment.getApplication());

	@Test
	public void objectsAreAppendedAsAJsonArrayAndDeletedByPosition() {
		assertEquals("", prefs.loadObjectAsJson("items"));
		prefs.addAndStoreObject(new String[] { "a" }, "items");
		prefs.addAndStoreObject(new String[] { "b" }, "items");
		assertEquals("[[\"a\"],[\"b\"]]", prefs.loadObjectAsJson("items"));

		// deleteObjectAtPos is handed the current contents rather than reading them. Deleting the
		// last entry makes the key read as empty text, not as [].
		prefs.deleteObjectAtPos(0, new Object[] { new String[] { "a" }, new String[] { "b" } }, "items");
		assertEquals("[[\"b\"]]", prefs.loadObjectAsJson("items"));
		prefs.deleteObjectAtPos(0, new Object[] { new String[] { "b" } }, "items");
		assertEquals("", prefs.loadObjectAsJson("items"));

		prefs.addAndStoreObject(1, "items");
		prefs.clear("items");
		assertEquals("", prefs.loadObjectAsJson("items"));
	}

	@Test
	public void phoneAndSmsCodeReadAsEmptyAndNullWhenUnsetAndNullClearsTheCode() {
		assertEquals("", prefs.getPhone());
		assertNull(prefs.getSmsToken());
		prefs.setPhone("48600100200");
		prefs.setSmsToken("123456");
		// A second instance reads the phone back, which shows the value was stored and is not just
		// held by the object.
		assertEquals("48600100200", new StandardPrefs(RuntimeEnvironment.getApplication()).getPhone());
		assertEquals("123456", prefs.getSmsToken());
		// Passing null clears the code, so it reads null again rather than an empty string.
		prefs.setSmsToken(null);
		assertNull(prefs.getSmsToken());
	}
}
