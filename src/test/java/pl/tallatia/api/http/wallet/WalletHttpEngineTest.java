/*
 * Robolectric tests of the wallet's HttpEngine. setUp registers a user on a local PaymentServer
 * and builds TallatiaApiPayment so that TallatiaApiEngine hands out its SOAP and HTTP engines. It
 * then logs in with the SMS code the server issued. The upload tests send blank JPEGs made by
 * photo() and read them back through view(). They check the sizes the engine scaled them to, the
 * status 5 each call gives once the login is refused, and that no resized copies are left behind.
 * The last three tests feed reply JSON straight to the response classes to pin down how status and
 * photo ids are parsed.
 */
package pl.tallatia.api.http.wallet;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import standin.PaymentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Viewing a photo through the engine a host set up as TallatiaApiPayment does, against the
 * payment stand-in's file manager; the photo resizing rule, the login check before each request
 * and the reply parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletHttpEngineTest {

	private static final String PHONE = "48600100200";

	private PaymentServer server;
	private SoapEngine soap;
	private HttpEngine http;

	@Before
	public void setUp() {
		server = PaymentServer.start();
		server.pointAppAtMe();
		server.addUser(PHONE, "Anna", "Nowak", "anna@example.com");
		// Built only for its side effect: after it, TallatiaApiEngine hands out the engines read
		// on the next two lines.
		new TallatiaApiPayment(RuntimeEnvironment.getApplication(), false, 76, "Euroflorist", "Euroflorist", null);
		soap = TallatiaApiEngine.getSoapEngine();
		http = TallatiaApiEngine.getHttpEngine();
		// The login needs this order. sendCheck makes the server issue a code and lastCodeFor
		// reads that code back. Phone and code must both be set on the engine before login.
		assertEquals(1, soap.sendCheck(PHONE).getStatus());
		soap.setPhone(PHONE);
		soap.setSmsToken(server.lastCodeFor(PHONE));
		assertEquals(1, soap.login().getStatus());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void viewAnUploadedPhoto() throws IOException {
		// Worked case: 1200 x 900 with a limit of 600 brings the longer side to 600 and scales the
		// other by the same factor, 900 x 600 / 1200 = 450.
		TallatiaApiHttpEngineAddReceiptPhotoResponse added = http.addReceiptPhoto(photo(1200, 900), 600);
		assertEquals(1, added.getStatus());
		Bitmap bitmap = view(added.getIds().get(0));
		assertEquals(600, bitmap.getWidth());
		assertEquals(450, bitmap.getHeight());
	}

	/** The longer side is brought down to the limit, keeping the proportions; smaller photos stay. */
	@Test
	public void photosAreScaledToTheLimitOnTheirLongerSide() throws IOException {
		// The portrait photo's longer side is its height, so going from 1000 to 500 halves both
		// sides, giving 150 x 500. The 200 x 100 back photo already fits under 500 and is sent
		// unchanged.
		TallatiaApiHttpEngineAddDocumentPhotoResponse added = http.addDocumentPhoto(photo(300, 1000), photo(200, 100), 500);
		assertEquals(1, added.getStatus());
		Bitmap portrait = view(added.getIds().get(0));
		assertEquals(Arrays.asList(150, 500), Arrays.asList(portrait.getWidth(), portrait.getHeight()));
		Bitmap small = view(added.getIds().get(1));
		assertEquals(Arrays.asList(200, 100), Arrays.asList(small.getWidth(), small.getHeight()));
	}

	/** When the login before the request is refused, no request goes out and 5 is reported. */
	@Test
	public void aRefusedLoginStopsEveryRequest() throws IOException {
		String photoId = http.addReceiptPhoto(photo(400, 300), 640).getIds().get(0);
		String card = server.addCard(PHONE, "5555555555554444", "12/39");
		// This second sendCheck leaves the engine holding the code from setUp. The server is
		// expected to refuse that code on the login each request makes first.
		soap.sendCheck(PHONE);

		TallatiaApiHttpEngineDownloadImageResponse view = http.viewPhoto(photoId);
		assertEquals(5, view.getStatus());
		// With the request stopped there is no stream, so the image response holds null.
		assertNull(view.getInputStream());
		assertEquals(5, http.addReceiptPhoto(photo(400, 300), 640).getStatus());
		// The back photo is null here, so only one photo is given.
		assertEquals(5, http.addCardPhoto(card, photo(400, 300), null, 640).getStatus());
		assertEquals(5, http.addDocumentPhoto(photo(400, 300), null, 640).getStatus());
	}

	/** The resized copies stay in the app's own cache, not the shared pictures, and go once sent. */
	@Test
	public void resizedCopiesStayPrivateAndAreDeletedOnceSent() throws IOException {
		String card = server.addCard(PHONE, "5555555555554444", "12/39");
		assertEquals(1, http.addReceiptPhoto(photo(400, 300), 640).getStatus());
		assertEquals(1, http.addCardPhoto(card, photo(400, 300), photo(400, 300), 640).getStatus());
		assertEquals(1, http.addDocumentPhoto(photo(400, 300), photo(400, 300), 640).getStatus());
		for (File dir : new File[] { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				RuntimeEnvironment.getApplication().getCacheDir() }) {
			// Both the shared pictures folder and the app's cache are searched for files whose
			// names start with appwallet_.
			String[] left = dir.list((d, name) -> name.startsWith("appwallet_"));
			// list gives null when the folder does not exist, and that counts as no leftovers.
			assertEquals(dir.toString(), 0, left == null ? 0 : left.length);
		}
	}

	@Test
	public void statusIsReadAsAStringNumber() {
		TallatiaApiHttpEngineResponse r = new TallatiaApiHttpEngineResponse();
		// The status arrives as a JSON string and is parsed as an int, so "2" gives 2.
		r.initializeJsonContent("{\"status\":\"2\"}");
		assertEquals(2, r.getStatus());
		// Both valid JSON without a status key and text that is not JSON at all end in
		// STATUS_JSON_ERROR.
		r.initializeJsonContent("{\"photos\":{}}");
		assertEquals(TallatiaApiHttpEngineResponse.STATUS_JSON_ERROR, r.getStatus());
		r.initializeJsonContent("<html>Bad gateway</html>");
		assertEquals(TallatiaApiHttpEngineResponse.STATUS_JSON_ERROR, r.getStatus());
		try {
			// A status that is not a number is not caught by the parser; the NumberFormatException
			// reaches the caller.
			r.initializeJsonContent("{\"status\":\"ok\"}");
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void documentPhotoIdsComeInReplyOrderAndNeedIdAndName() {
		TallatiaApiHttpEngineAddDocumentPhotoResponse r = new TallatiaApiHttpEngineAddDocumentPhotoResponse();
		// Ids follow the order of the reply's keys, b before a, not the sorted keys, so the result
		// is 17 then 18.
		r.initializeJsonContent("{\"status\":\"1\",\"photos\":{\"b\":{\"id\":\"17\",\"name\":\"front.jpg\"},"
				+ "\"a\":{\"id\":\"18\",\"name\":\"back.jpg\"}}}");
		assertEquals(1, r.getStatus());
		assertEquals(Arrays.asList("17", "18"), r.getIds());

		// An entry without a name makes the whole reply a JSON error, but ids read before it, here
		// 17, are kept.
		r.initializeJsonContent("{\"status\":\"1\",\"photos\":{\"0\":{\"id\":\"17\",\"name\":\"front.jpg\"},\"1\":{\"id\":\"18\"}}}");
		assertEquals(TallatiaApiHttpEngineResponse.STATUS_JSON_ERROR, r.getStatus());
		assertEquals(Arrays.asList("17"), r.getIds());

		// Status 1 without a photos object is an error. A status other than 1 needs no photos, and
		// the id list is left empty.
		r.initializeJsonContent("{\"status\":\"1\"}");
		assertEquals(TallatiaApiHttpEngineResponse.STATUS_JSON_ERROR, r.getStatus());
		r.initializeJsonContent("{\"status\":\"3\"}");
		assertEquals(TallatiaApiHttpEngineAddDocumentPhotoResponse.STATUS_BAD_IMAGE, r.getStatus());
		assertEquals(0, r.getIds().size());
	}

	@Test
	public void aReceiptKeepsOnlyTheLastPhotoId() {
		// Of two photos, only the later id, 18, is kept.
		TallatiaApiHttpEngineAddReceiptPhotoResponse r = new TallatiaApiHttpEngineAddReceiptPhotoResponse();
		r.initializeJsonContent("{\"status\":\"1\",\"photos\":{\"0\":{\"id\":\"17\",\"name\":\"a.jpg\"},"
				+ "\"1\":{\"id\":\"18\",\"name\":\"b.jpg\"}}}");
		assertEquals(Arrays.asList("18"), r.getIds());
		// An empty photos object still counts as success and yields one empty id rather than an
		// empty list.
		r.initializeJsonContent("{\"status\":\"1\",\"photos\":{}}");
		assertEquals(1, r.getStatus());
		assertEquals(Arrays.asList(""), r.getIds());
	}

	private Bitmap view(String photoId) {
		// viewPhoto only fetches. initializeBitmap has to be called with the id before getBitmap
		// gives the picture.
		TallatiaApiHttpEngineDownloadImageResponse r = http.viewPhoto(photoId);
		assertEquals(1, r.getStatus());
		r.initializeBitmap(photoId);
		return r.getBitmap();
	}

	private static File photo(int width, int height) throws IOException {
		// Writes an all-black RGB JPEG of the given size to a temp file; only its dimensions
		// matter to the tests.
		File f = File.createTempFile("photo", ".jpg");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}
}
