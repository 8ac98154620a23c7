/*
 * Runs the wallet tasks end to end against a local PaymentServer, as a host app that has logged in
 * would. setUp starts a fresh server, registers one user, builds TallatiaApiPayment, takes its
 * SOAP engine and logs in through check and SMS code. Each test starts tasks through the inherited
 * run, which returns the name of the last callback. The proxy listener keeps the first argument of
 * the last callback in arg. Photos are uploaded first; the ids they return are then used to add
 * documents or receipts, which are listed and removed.
 */
package pl.tallatia.soap.task.wallet;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.wallet.Document;
import pl.tallatia.api.soap.wallet.Receipt;
import pl.tallatia.api.util.TallatiaTimeUtils;
import pl.tallatia.soap.data.wallet.TallatiaApiWalletSendCardPhotosData;
import pl.tallatia.soap.data.wallet.TallatiaApiWalletSendDocumentPhotosData;
import pl.tallatia.soap.data.wallet.TallatiaApiWalletSendReceiptPhotosData;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletDocumentAddListener;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletDocumentRemoveListener;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletDocumentsListListener;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletReceiptAddListener;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletReceiptRemoveListener;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletReceiptsListListener;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletSendCardPhotosListener;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletSendDocumentPhotosListener;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletSendReceiptPhotosListener;
import pl.tallatia.soap.task.TaskCallbacks;
import standin.PaymentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A host app that set up the engines as TallatiaApiPayment does and logged in runs the wallet
 * tasks with its listeners against the payment stand-in (SOAP and file manager).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletCallsTest extends TaskCallbacks {

	/**
	 * The phone of the user every test logs in as and acts for.
	 */
	private static final String PHONE = "48600100200";

	/**
	 * Started in setUp and stopped in tearDown for each test, so users, cards and sessions never
	 * carry over between tests.
	 */
	private PaymentServer server;
	private SoapEngine engine;

	@Before
	public void setUp() {
		server = PaymentServer.start();
		server.pointAppAtMe();
		server.addUser(PHONE, "Anna", "Nowak", "anna@example.com");
		// The instance is not kept. The next line relies on this construction having set up the
		// engine that TallatiaApiEngine.getSoapEngine returns.
		new TallatiaApiPayment(RuntimeEnvironment.getApplication(), false, 76, "Euroflorist", "Euroflorist", null);
		engine = TallatiaApiEngine.getSoapEngine();
		// Status 1 for a check is onStatusUserExists in the status mapping, so the user added
		// above is known to the server.
		assertEquals(1, engine.sendCheck(PHONE).getStatus());
		engine.setPhone(PHONE);
		// The SMS token is the code the server recorded for this phone, read after the check, so
		// login must come after sendCheck.
		engine.setSmsToken(server.lastCodeFor(PHONE));
		assertEquals(1, engine.login().getStatus());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void documentsAddListAndRemove() throws IOException {
		File front = photo(1000, 640);
		File back = photo(1000, 640);
		// The upload listener's first argument is the list of new file ids, which run leaves in
		// arg.
		assertEquals("onStatusOk", run(new TallatiaApiWalletSendDocumentPhotosTask(
				listener(TallatiaApiWalletSendDocumentPhotosListener.class),
				new TallatiaApiWalletSendDocumentPhotosData(front, back), 800)));
		// The ids come back in front, back order, which the licence check below relies on.
		ArrayList<String> ids = (ArrayList<String>) arg;
		assertEquals(2, ids.size());
		// The upload must leave neither temporary photo behind.
		assertFalse(front.exists() || back.exists());

		assertEquals("onStatusOk", run(new TallatiaApiWalletDocumentAddTask(listener(TallatiaApiWalletDocumentAddListener.class),
				new Document(ids, "Prawo jazdy", Document.DOCUMENT_TYPE.DRIVER_LICENCE))));
		// The gift card uses only the front image and carries a barcode.
		assertEquals("onStatusOk", run(new TallatiaApiWalletDocumentAddTask(listener(TallatiaApiWalletDocumentAddListener.class),
				new Document(new ArrayList<String>(ids.subList(0, 1)), "Karta podarunkowa", Document.DOCUMENT_TYPE.GIFT_CARD,
						"5901234123457"))));
		// Id 999 was never returned by an upload, so the server rejects it and stores no document;
		// that is why the list below holds two.
		assertEquals("onStatusBadImageType", run(new TallatiaApiWalletDocumentAddTask(
				listener(TallatiaApiWalletDocumentAddListener.class),
				new Document(new ArrayList<String>(Arrays.asList("999")), "Dowód", Document.DOCUMENT_TYPE.IDENTITY_CARD))));

		List<Document> docs = documents();
		assertEquals(2, docs.size());
		// Documents come back in the order they were added.
		Document licence = docs.get(0);
		assertEquals("Prawo jazdy", licence.getName());
		assertEquals(Document.DOCUMENT_TYPE.DRIVER_LICENCE, licence.getDocumentType());
		assertEquals(ids.get(0), licence.getAwersImageId());
		assertEquals(ids.get(1), licence.getRewersImageId());
		// A document added without a barcode lists it as null.
		assertEquals(null, licence.getBarcode());
		assertEquals(Document.DOCUMENT_TYPE.GIFT_CARD, docs.get(1).getDocumentType());
		assertEquals("5901234123457", docs.get(1).getBarcode());
		// A one-image document lists its back image id as "", not null.
		assertEquals("", docs.get(1).getRewersImageId());

		assertEquals("onStatusOk", run(new TallatiaApiWalletDocumentRemoveTask(
				listener(TallatiaApiWalletDocumentRemoveListener.class), licence.getId())));
		// Removing the same id a second time reports that no document was found.
		assertEquals("onStatusNoDocumentFound", run(new TallatiaApiWalletDocumentRemoveTask(
				listener(TallatiaApiWalletDocumentRemoveListener.class), licence.getId())));
		// Only the gift card remains.
		assertEquals(1, documents().size());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void receiptsAddListAndRemove() throws IOException {
		assertEquals("onStatusOk", run(new TallatiaApiWalletSendReceiptPhotosTask(
				listener(TallatiaApiWalletSendReceiptPhotosListener.class),
				new TallatiaApiWalletSendReceiptPhotosData(photo(600, 1400)), 800)));
		ArrayList<String> ids = (ArrayList<String>) arg;
		assertEquals(1, ids.size());
		// The date string is built once and sent with the receipt. The assertion below expects the
		// server to return exactly this string.
		String created = TallatiaTimeUtils.convertDateToString(new Date());

		// A comma decimal such as 123,45 is accepted.
		assertEquals("onStatusOk", run(new TallatiaApiWalletReceiptAddTask(listener(TallatiaApiWalletReceiptAddListener.class),
				new Receipt(ids, "Zakupy spożywcze", "123,45", created))));
		// 12 zł is rejected, so only one receipt is stored.
		assertEquals("onStatusBadAmountFormat", run(new TallatiaApiWalletReceiptAddTask(
				listener(TallatiaApiWalletReceiptAddListener.class), new Receipt(ids, "Paliwo", "12 zł", created))));

		List<Receipt> receipts = receipts();
		assertEquals(1, receipts.size());
		Receipt r = receipts.get(0);
		assertEquals("Zakupy spożywcze", r.getName());
		assertEquals("123,45", r.getAmount());
		assertEquals(created, r.getDate());
		// List equality, so the file ids must come back in the same order.
		assertEquals(ids, r.getFilesIDs());

		assertEquals("onStatusOk", run(new TallatiaApiWalletReceiptRemoveTask(
				listener(TallatiaApiWalletReceiptRemoveListener.class), r.getId())));
		// A second removal of the same id reports onStatusNoReceiptFound; the list is then empty.
		assertEquals("onStatusNoReceiptFound", run(new TallatiaApiWalletReceiptRemoveTask(
				listener(TallatiaApiWalletReceiptRemoveListener.class), r.getId())));
		assertEquals(0, receipts().size());
	}

	@Test
	public void cardPhotosForOwnCardOnly() throws IOException {
		// addCard returns the id of the new card, owned by the logged-in user.
		String card = server.addCard(PHONE, "5555555555554444", "12/39");
		assertEquals("onStatusOk", sendCardPhotos(card));
		server.addUser("48600100300", "Jan", "Kowalski", "jan@example.com");
		// The card belongs to a second user, so sending its photos while logged in as PHONE
		// reports onStatusNotYourCard.
		assertEquals("onStatusNotYourCard", sendCardPhotos(server.addCard("48600100300", "4111111111111111", "10/38")));
	}

	/** Status 4 (card blocked) reaches onStatusCardBlocked, not onUnexpectedError. */
	@Test
	public void cardPhotosForABlockedCardReportTheBlock() throws IOException {
		String card = server.addCard(PHONE, "5555555555554444", "12/39");
		// Status 1 for freezeMoney is onStatusOk in the status mapping. Money must be frozen
		// before authorization attempts count.
		assertEquals(1, engine.freezeMoney(card, "123", false).getStatus());
		// The statuses of the three wrong-code attempts are ignored. The test relies on them
		// leaving the card blocked, which status 4 of the photo upload then reports.
		for (int i = 0; i < 3; i++) {
			engine.authorizeCard("0", card, "");
		}
		assertEquals("onStatusCardBlocked", sendCardPhotos(card));
	}

	/** An expired session is renewed once by logging in again; a refused login reports the expiry. */
	@Test
	public void anExpiredSessionIsRenewedOnceOrReported() {
		server.expireSessions();
		// After the first expiry the listing still ends in onStatusOk with zero documents, so the
		// task renewed the session by itself.
		assertEquals(0, documents().size());
		server.expireSessions();
		// A fresh check runs between the second expiry and the listing. The test expects the
		// renewal login to be refused after it, so the task reports onStatusSessionExpired.
		engine.sendCheck(PHONE);
		assertEquals("onStatusSessionExpired", run(new TallatiaApiWalletReceiptsListTask(
				listener(TallatiaApiWalletReceiptsListListener.class))));
	}

	private String sendCardPhotos(String cardId) throws IOException {
		// Both sides are 856x540 photos.
		return run(new TallatiaApiWalletSendCardPhotosTask(listener(TallatiaApiWalletSendCardPhotosListener.class),
				new TallatiaApiWalletSendCardPhotosData(photo(856, 540), photo(856, 540), cardId), 640));
	}

	@SuppressWarnings("unchecked")
	private List<Document> documents() {
		// Asserts the listing succeeded, then returns the list the listener received as its first
		// argument.
		assertEquals("onStatusOk", run(new TallatiaApiWalletDocumentsListTask(listener(TallatiaApiWalletDocumentsListListener.class))));
		return (List<Document>) arg;
	}

	@SuppressWarnings("unchecked")
	private List<Receipt> receipts() {
		assertEquals("onStatusOk", run(new TallatiaApiWalletReceiptsListTask(listener(TallatiaApiWalletReceiptsListListener.class))));
		return (List<Receipt>) arg;
	}

	/** A JPEG photo of the given size, as a camera leaves one. */
	private static File photo(int width, int height) throws IOException {
		File f = File.createTempFile("photo", ".jpg");
		// An all-black RGB image of the given size is written as a JPEG to a new temporary file.
		// The upload tests expect the task to delete it.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}


}
