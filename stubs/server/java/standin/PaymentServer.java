/*
 * Stand-in (the project's own code, not the payment operator's): a small billing and sign-in
 * server that replaces the payment operator's SOAP and HTTP servers for tests and runs. One JDK
 * HttpServer on 127.0.0.1 (free port) answers both hosts the app names, payments.example and
 * beta.payments.example (see pointAppAtMe):
 *   POST /soap/<access>/v3.5/application:<app>/os:<os>/version:<ver>[?wsdl]
 *        SOAP 1.1 in the format described in PaymentSoapXml, dispatched on the operation element's
 *        name (PaymentOperations); answers from its own in-memory state.
 *   GET  /users/uniq/email/<email>                 200 "1" when the e-mail is registered, else 404
 *   GET  /users/user_mobile_pass/<app>/<phone>     200 with the SMS code issued at check, else 404
 *   GET  /files/regulamin_html.html                the service terms (small HTML page)
 *   GET  /masterpass/authorize/<id>                page behind masterpassInitializePayment's URL
 *   POST /filesManager/...                         the wallet file manager (WalletFiles), on the host
 *                                                  beta.wallet.example too; it shares the sessions and photos
 * Billing: every operation that takes a payment (buy, acceptPendingTransaction) is refused as
 * unpaid until setPaid(true). State lives as long as the server instance. JDK only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import standin.PaymentData.Card;
import standin.PaymentData.MasterPassPayment;
import standin.PaymentData.User;
import standin.PaymentSoapXml.Fault;
import standin.PaymentSoapXml.Reply;
import standin.PaymentSoapXml.Request;

public class PaymentServer extends LocalServer {

	/** Host names (system property keys) the app reads its payment base URLs from. */
	public static final String[] HOSTS = { "payments.example", "beta.payments.example" };

	private static final String TERMS_HTML = "<!DOCTYPE html><html lang=\"pl\"><head><meta charset=\"utf-8\">"
			+ "<title>Regulamin</title></head><body><h1>Regulamin usługi płatności mobilnych</h1>"
			+ "<p>1. Usługa pozwala płacić kartą płatniczą zapisaną w aplikacji.</p>"
			+ "<p>2. Kartę weryfikuje się kwotą zablokowaną na rachunku, wpisaną w groszach.</p>"
			+ "<p>3. Do logowania służy numer telefonu i kod wysłany SMS-em.</p>"
			+ "<p>4. Dane użytkownika są przetwarzane wyłącznie w celu realizacji płatności.</p>"
			+ "</body></html>";

	private final Object lock = new Object();
	private final PaymentOperations ops;
	private final WalletFiles files;

	private PaymentServer() {
		super("payment-standin");
		ops = new PaymentOperations(baseUrl());
		files = new WalletFiles(ops, lock);
	}

	public static PaymentServer start() {
		PaymentServer s = new PaymentServer();
		s.server.start();
		return s;
	}

	/** Points the app's payment hosts at this server (see README.md, Outside hosts). */
	public void pointAppAtMe() {
		pointAt(HOSTS);
		pointAt(WalletFiles.HOST);
	}

	/** Marks payments as paid (true) or refused as unpaid (false, the start state). Tests only. */
	public void setPaid(boolean paid) {
		synchronized (lock) {
			ops.paid = paid;
		}
	}

	/** The SMS code the last check issued for phone ("48xxxxxxxxx"), or null. */
	public String lastCodeFor(String phone) {
		synchronized (lock) {
			User u = ops.users.get(phone);
			return u == null ? null : u.code;
		}
	}

	/** The amount in grosz the last freezeMoney held on the card (its authorisation code), or null. */
	public Integer frozenAmountFor(String cardId) {
		synchronized (lock) {
			for (User u : ops.users.values()) {
				Card c = u.card(cardId);
				if (c != null) {
					return c.frozen ? c.frozenAmount : null;
				}
			}
			return null;
		}
	}

	/** Registers a user directly, as register would (mailing not accepted). */
	public void addUser(String phone, String firstname, String lastname, String email) {
		synchronized (lock) {
			ops.addUser(phone, firstname, lastname, email);
		}
	}

	/** Adds a card to a user directly, as cardAdd would ("MM/YY" expiry). Returns its id. */
	public String addCard(String phone, String pan, String expDate) {
		synchronized (lock) {
			User u = ops.users.get(phone);
			if (u == null) {
				throw new IllegalArgumentException("no user " + phone);
			}
			return ops.addCard(u, pan, expDate, "").id;
		}
	}

	/** The card's bank refuses payments without the card (buy: rejected, substatus 5). */
	public void disableMoto(String cardId) {
		synchronized (lock) {
			for (User u : ops.users.values()) {
				Card c = u.card(cardId);
				if (c != null) {
					c.motoDisabled = true;
				}
			}
		}
	}

	/**
	 * Adds a payment waiting for the user's acceptance (getPendingTransactions), payable by the
	 * given card types ("mc", "visa"; none given = both). Returns its payment id.
	 */
	public String addPendingTransaction(String phone, int amount, String description, String channel,
			String... cardTypes) {
		synchronized (lock) {
			User u = ops.users.get(phone);
			if (u == null) {
				throw new IllegalArgumentException("no user " + phone);
			}
			List<String> types = cardTypes.length == 0 ? Arrays.asList("mc", "visa") : Arrays.asList(cardTypes);
			return ops.addPending(u, amount, description, channel, types).id;
		}
	}

	/** Adds a partner shop to the showcase getPartnersShowcase lists. Returns its id. */
	public String addShowcasePartner(String street, String number, String city, String zipcode) {
		synchronized (lock) {
			return ops.addShowcasePartner(street, number, city, zipcode);
		}
	}

	/** Adds a bill billByBarcode can find by its barcode. Returns its ctn. */
	public int addBill(String barcode, int amount, String productName, String serviceProviderName) {
		synchronized (lock) {
			return ops.addBill(barcode, amount, productName, serviceProviderName).ctn;
		}
	}

	/** Ends every session: the next call with an old token answers status 5. */
	public void expireSessions() {
		synchronized (lock) {
			ops.sessions.clear();
		}
	}

	// ------------------------------------------------------------------ HTTP

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		if (path.startsWith("/soap/")) {
			if (!"POST".equals(method)) {
				send(ex, 405, "text/plain; charset=utf-8", "POST a SOAP envelope");
				return;
			}
			soap(ex, path);
		} else if (path.startsWith("/users/uniq/email/") && "GET".equals(method)) {
			String email = path.substring("/users/uniq/email/".length());
			boolean taken;
			synchronized (lock) {
				taken = !email.isEmpty() && ops.emailOwner(email) != null;
			}
			if (taken) {
				send(ex, 200, "text/plain; charset=utf-8", "1");
			} else {
				send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
			}
		} else if (path.startsWith("/users/user_mobile_pass/") && "GET".equals(method)) {
			String rest = path.substring("/users/user_mobile_pass/".length());
			String phone = rest.substring(rest.lastIndexOf('/') + 1);
			String code = rest.indexOf('/') > 0 ? lastCodeFor(phone) : null;
			if (code != null) {
				send(ex, 200, "text/plain; charset=utf-8", code);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
			}
		} else if (path.startsWith(WalletFiles.PATH)) {
			files.handle(ex, path.substring(WalletFiles.PATH.length()));
		} else if (path.equals("/files/regulamin_html.html") && "GET".equals(method)) {
			send(ex, 200, "text/html; charset=utf-8", TERMS_HTML);
		} else if (path.startsWith("/masterpass/authorize/") && "GET".equals(method)) {
			MasterPassPayment p;
			synchronized (lock) {
				p = ops.masterPassPayments.get(path.substring("/masterpass/authorize/".length()));
			}
			if (p == null) {
				send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
			} else {
				String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>MasterPass</title></head><body>"
						+ "<p>" + PaymentSoapXml.escape(p.description) + " x" + p.quantity + ": " + p.amount + " "
						+ PaymentSoapXml.escape(p.currency) + " (grosze)</p></body></html>";
				send(ex, 200, "text/html; charset=utf-8", html);
			}
		} else {
			send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
		}
	}

	private void soap(HttpExchange ex, String path) throws IOException {
		String[] parts = path.split("/");
		String access = parts.length > 2 ? parts[2] : "";
		byte[] answer;
		int code = 200;
		try {
			Request req = PaymentSoapXml.parse(readBody(ex));
			Reply reply;
			synchronized (lock) {
				reply = ops.handle(req, access);
			}
			answer = PaymentSoapXml.envelope(reply, req.namespace);
		} catch (Fault f) {
			code = 500;
			answer = PaymentSoapXml.fault(f.getMessage());
		}
		send(ex, code, "text/xml; charset=utf-8", answer);
	}
}
