/*
 * Part of the payment stand-in (see PaymentServer): the SOAP operations, answered from the
 * stand-in's own in-memory state. Field names and status codes follow what the app's client code
 * (pl.tallatia.api.soap.SoapEngine, SoapEngineCards, SoapEngineWallet and the soap tasks) sends and
 * reads. The project's own code. Callers hold the server's lock around handle().
 */
package standin;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import standin.PaymentData.Bill;
import standin.PaymentData.Card;
import standin.PaymentData.MasterPassPayment;
import standin.PaymentData.Pending;
import standin.PaymentData.Session;
import standin.PaymentData.Transaction;
import standin.PaymentData.User;
import standin.PaymentData.WalletItem;
import standin.PaymentSoapXml.Fault;
import standin.PaymentSoapXml.Field;
import standin.PaymentSoapXml.Reply;
import standin.PaymentSoapXml.Request;

/**
 * Keeps users (keyed by phone), sessions (keyed by token), bills (keyed by ctn) and payments in
 * maps, and answers each SOAP operation by its name through handle, which throws a Fault for an
 * unknown name. Apart from check, login and register, every operation first resolves the request's
 * token with user(), which drops a session idle past SESSION_IDLE_MS and leads to status 5. One
 * nextId counter numbers cards, transactions, pending payments, documents and partners. A card
 * becomes authorised only through freezeMoney followed by cardAuthorize with the held amount. buy
 * and acceptPendingTransaction test the paid flag after every other check.
 */
final class PaymentOperations {

	/** A session unused for this long answers status 5 (the client logs in again after 10 min). */
	static final long SESSION_IDLE_MS = 15 * 60 * 1000L;
	/** Wrong cardAuthorize codes allowed before the card is locked. */
	static final int MAX_AUTHORIZATION_ATTEMPTS = 3;

	// buy statuses and substatuses (BuySoapEngineResponse)
	static final int BUY_OK = 1;
	static final int BUY_REJECTED = 2;
	static final int BUY_CARD_ERROR = 3;
	static final int BUY_WRONG_VERIFICATION_DATA = 4;
	static final int BUY_CARD_NOT_AUTHORIZED = 6;
	static final int BUY_DAILY_LIMIT_EXCEEDED = 8;
	static final int BUY_ALREADY_DONE = 10;
	static final int SUB_OK = 0;
	static final int SUB_ERROR_CVC = 1;
	static final int SUB_CARD_EXPIRED = 2;
	static final int SUB_UNKNOWN_ERROR = 3;
	static final int SUB_LIMIT_EXCEEDED_OR_DISABLED_MOTO = 5;
	static final int SUB_CARD_BLOCKED = 6;
	/** The answer to a payment while the stand-in's billing is not marked paid: rejected. */
	static final int UNPAID_STATUS = BUY_REJECTED;
	static final int UNPAID_SUBSTATUS = SUB_UNKNOWN_ERROR;

	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
	private static final Pattern PHONE = Pattern.compile("^\\d{11}$");
	private static final Pattern DIGITS = Pattern.compile("^\\d+$");
	private static final Pattern CVC = Pattern.compile("^\\d{3,4}$");
	private static final Pattern RECEIPT_AMOUNT = Pattern.compile("^\\d{1,9}([.,]\\d{1,2})?$");
	private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] DOCUMENT_TYPES = { "driver_license", "identity_card", "gift_card", "business_card" };

	private final SecureRandom random = new SecureRandom();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Session> sessions = new LinkedHashMap<>();
	final Map<Integer, Bill> bills = new LinkedHashMap<>();
	final Map<String, MasterPassPayment> masterPassPayments = new LinkedHashMap<>();
	/** Partner shops shown by getPartnersShowcase: id -> {street, number, apartment, city, zipcode}. */
	final Map<String, String[]> showcase = new LinkedHashMap<>();
	boolean paid;
	private final String baseUrl;
	private long nextId = 1;
	private int nextCtn = 1001;

	PaymentOperations(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	Reply handle(Request req, String access) throws Fault {
		Field b = req.body;
		switch (req.operation) {
		case "check":
			return check(b);
		case "login":
			return login(b);
		case "register":
			return register(b);
		case "cardsList":
			return cardsList(b);
		case "cardAdd":
			return cardAdd(b);
		case "cardEdit":
			return cardEdit(b);
		case "cardRemove":
			return cardRemove(b);
		case "cardDefault":
			return cardDefault(b);
		case "freezeMoney":
			return freezeMoney(b);
		case "cardAuthorize":
			return cardAuthorize(b);
		case "buy":
			return buy(b, access);
		case "showProfile":
			return showProfile(b);
		case "editProfile":
			return editProfile(b);
		case "changeLimit":
			return changeLimit(b);
		case "transactionsList":
			return transactionsList(b);
		case "getPendingTransactions":
			return getPendingTransactions(b);
		case "acceptPendingTransaction":
			return acceptPendingTransaction(b);
		case "cancelPendingTransaction":
			return cancelPendingTransaction(b);
		case "shippingsList":
			return shippingsList(b);
		case "getPartnersShowcase":
			return getPartnersShowcase(b);
		case "billGetProvision":
			return billGetProvision(b);
		case "masterpassInitializePayment":
			return masterpassInitializePayment(b);
		case "setDeviceToken":
			return setDeviceToken(b);
		case "billByBarcode":
			return billByBarcode(b);
		case "billByIBAN":
			return billByIban(b);
		case "billCheckIban":
			return billCheckIban(b);
		case "callPayInitializePayment":
			return callPayInitializePayment(b);
		case "documentAdd":
			return documentAdd(b);
		case "documentsList":
			return documentsList(b);
		case "documentRemove":
			return documentRemove(b);
		case "receiptAdd":
			return receiptAdd(b);
		case "receiptsList":
			return receiptsList(b);
		case "receiptRemove":
			return receiptRemove(b);
		default:
			throw new Fault("unknown operation " + req.operation);
		}
	}

	// ------------------------------------------------------------------ sign-in

	/** 1 user exists (a new SMS code is issued), 2 no such user, 3 invalid partner id. */
	private Reply check(Field b) {
		Reply r = new Reply("checkResponse");
		if (!validPartner(b.value("partner_id"))) {
			return r.add("status", 3);
		}
		User u = users.get(b.trimmed("phone"));
		if (u == null) {
			return r.add("status", 2);
		}
		u.code = Integer.toString(100000 + random.nextInt(900000));
		return r.add("status", 1);
	}

	/** 1 ok + token, 2 invalid code, 4 no user with this phone, 6 invalid partner id. */
	private Reply login(Field b) {
		Reply r = new Reply("loginResponse");
		if (!validPartner(b.value("partner_id"))) {
			return r.add("status", 6);
		}
		User u = users.get(b.trimmed("phone"));
		if (u == null) {
			return r.add("status", 4);
		}
		String code = b.trimmed("code");
		if (u.code == null || !u.code.equals(code)) {
			return r.add("status", 2);
		}
		Field extras = b.child("extras");
		Field params = extras == null ? null : extras.child("userParam");
		if (params != null) {
			for (Field p : params.children) {
				if ("device_token".equals(p.trimmed("key"))) {
					u.deviceToken = p.trimmed("value");
				}
			}
		}
		String token = new BigInteger(130, random).toString(32);
		sessions.put(token, new Session(token, u, System.currentTimeMillis()));
		return r.add("status", 1).add("token", token);
	}

	/**
	 * 1 ok, 2 e-mail (or phone) already registered, 3 invalid e-mail, 4 card already registered,
	 * 5 invalid card number, 6 invalid partner id, 8 required field missing.
	 */
	private Reply register(Field b) {
		Reply r = new Reply("registerResponse");
		if (!validPartner(b.value("partner_id"))) {
			return r.add("status", 6);
		}
		String email = b.trimmed("email");
		String phone = b.trimmed("phone");
		String firstname = b.trimmed("firstname");
		String lastname = b.trimmed("lastname");
		if (email.isEmpty() || phone.isEmpty() || firstname.isEmpty() || lastname.isEmpty()) {
			return r.add("status", 8);
		}
		if (!EMAIL.matcher(email).matches()) {
			return r.add("status", 3);
		}
		if (emailOwner(email) != null || users.containsKey(phone)) {
			return r.add("status", 2);
		}
		String pan = digitsOnly(b.trimmed("pan"));
		String expDate = b.trimmed("expDate");
		if (!pan.isEmpty()) {
			if (!validPan(pan) || normaliseExpiry(expDate) == null || expired(normaliseExpiry(expDate))) {
				return r.add("status", 5);
			}
			for (User other : users.values()) {
				for (Card c : other.cards) {
					if (c.pan.equals(pan)) {
						return r.add("status", 4);
					}
				}
			}
		}
		User u = new User();
		u.phone = phone;
		u.email = email;
		u.firstname = firstname;
		u.lastname = lastname;
		String mailing = b.trimmed("mailing");
		u.mailing = "1".equals(mailing) ? 1 : 2;
		if (!pan.isEmpty()) {
			addCard(u, pan, normaliseExpiry(expDate), "");
		}
		users.put(phone, u);
		return r.add("status", 1);
	}

	// ------------------------------------------------------------------ cards

	/** 1 + cards (default first), 2 no cards, 5 session. */
	private Reply cardsList(Field b) {
		Reply r = new Reply("cardsListResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		if (u.cards.isEmpty()) {
			return r.add("status", 2);
		}
		r.add("status", 1);
		Reply cards = r.object("cards");
		List<Card> ordered = new ArrayList<>();
		for (Card c : u.cards) {
			if (c.isDefault) {
				ordered.add(0, c);
			} else {
				ordered.add(c);
			}
		}
		for (Card c : ordered) {
			Reply item = cards.object("card");
			item.add("id", c.id);
			item.add("pan", c.maskedPan());
			item.add("default", c.isDefault);
			item.add("exp_date", c.expDate);
			item.add("card_type", c.type);
			item.add("nickname", c.nickname);
			item.add("authorized", c.authorized);
			item.add("locked", c.locked);
			item.add("used", c.used);
			item.add("freezed", c.frozen);
			item.add("SM_name", "mc".equals(c.type) ? "MasterCard" : "Visa");
			item.add("auth_type", "freeze");
			item.add("front_img", c.frontImg);
			item.add("back_img", c.backImg);
		}
		return r;
	}

	/** 1 + card{id} + card_type (top level), 2 invalid number or expiry, 3 already added, 5 session. */
	private Reply cardAdd(Field b) {
		Reply r = new Reply("cardAddResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		String pan = digitsOnly(b.trimmed("pan"));
		String exp = normaliseExpiry(b.trimmed("exp_date"));
		if (!validPan(pan) || exp == null || expired(exp)) {
			return r.add("status", 2);
		}
		for (Card c : u.cards) {
			if (c.pan.equals(pan)) {
				return r.add("status", 3);
			}
		}
		Card c = addCard(u, pan, exp, b.trimmed("nickname"));
		r.add("status", 1);
		r.object("card").add("id", c.id);
		r.add("card_type", c.type);
		return r;
	}

	/** 1 ok, 2 invalid number or expiry, 3 number already added, 4 cannot edit (unknown/locked), 5. */
	private Reply cardEdit(Field b) {
		Reply r = new Reply("cardEditResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		Card c = u.card(b.value("id"));
		if (c == null || c.locked) {
			return r.add("status", 4);
		}
		String exp = normaliseExpiry(b.trimmed("exp_date"));
		if (exp == null) {
			return r.add("status", 2);
		}
		String pan = b.value("pan") == null ? null : digitsOnly(b.trimmed("pan"));
		if (pan != null && !pan.isEmpty() && !pan.equals(c.pan)) {
			if (!validPan(pan)) {
				return r.add("status", 2);
			}
			for (Card other : u.cards) {
				if (other != c && other.pan.equals(pan)) {
					return r.add("status", 3);
				}
			}
			// another card number: its verification starts again
			c.pan = pan;
			c.type = cardType(pan);
			c.authorized = false;
			c.frozen = false;
			c.used = false;
			c.failedAuthorizations = 0;
		}
		c.expDate = exp;
		String nickname = b.trimmed("nickname");
		if (!nickname.isEmpty()) {
			c.nickname = nickname;
		}
		return r.add("status", 1);
	}

	/** 1 ok, 2 cannot delete (unknown card), 5. */
	private Reply cardRemove(Field b) {
		Reply r = new Reply("cardRemoveResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		Card c = u.card(b.value("id"));
		if (c == null) {
			return r.add("status", 2);
		}
		u.cards.remove(c);
		if (c.isDefault && !u.cards.isEmpty()) {
			u.cards.get(0).isDefault = true;
		}
		return r.add("status", 1);
	}

	/** 1 ok, 2 cannot set (unknown or locked card), 5. */
	private Reply cardDefault(Field b) {
		Reply r = new Reply("cardDefaultResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		Card c = u.card(b.value("id"));
		if (c == null || c.locked) {
			return r.add("status", 2);
		}
		for (Card other : u.cards) {
			other.isDefault = other == c;
		}
		return r.add("status", 1);
	}

	/**
	 * Holds a small random amount on the card; that amount in grosz is the cardAuthorize code.
	 * 1 ok, 2 rejected (bad CVC, expired or already authorised card), 3 unknown card,
	 * 4 already frozen (unless force=1), 5, 9 card blocked.
	 */
	private Reply freezeMoney(Field b) {
		Reply r = new Reply("freezeMoneyResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		Card c = u.card(b.value("id"));
		if (c == null) {
			return r.add("status", 3);
		}
		if (c.locked) {
			return r.add("status", 9);
		}
		if (c.authorized || expired(c.expDate) || !CVC.matcher(b.trimmed("cvc2")).matches()) {
			return r.add("status", 2);
		}
		if (c.frozen && !"1".equals(b.trimmed("force"))) {
			return r.add("status", 4);
		}
		c.frozen = true;
		c.frozenAmount = 101 + random.nextInt(899);
		c.failedAuthorizations = 0;
		return r.add("status", 1);
	}

	/**
	 * code = the frozen amount in grosz. 1 ok, 2 nothing frozen, 3 unknown card, 4 already
	 * authorised, 5, 8 wrong code, 9 card blocked (also when this wrong code locks it).
	 */
	private Reply cardAuthorize(Field b) {
		Reply r = new Reply("cardAuthorizeResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		Card c = u.card(b.value("id"));
		if (c == null) {
			return r.add("status", 3);
		}
		if (c.locked) {
			return r.add("status", 9);
		}
		if (c.authorized) {
			return r.add("status", 4);
		}
		if (!c.frozen) {
			return r.add("status", 2);
		}
		String code = b.trimmed("code");
		if (DIGITS.matcher(code).matches() && code.length() < 10 && Integer.parseInt(code) == c.frozenAmount) {
			c.authorized = true;
			c.frozen = false;
			c.failedAuthorizations = 0;
			return r.add("status", 1);
		}
		c.failedAuthorizations++;
		if (c.failedAuthorizations >= MAX_AUTHORIZATION_ATTEMPTS) {
			c.locked = true;
			c.frozen = false;
			return r.add("status", 9);
		}
		return r.add("status", 8);
	}

	// ------------------------------------------------------------------ payments

	/**
	 * Statuses and substatuses as BuySoapEngineResponse. Refused unless the stand-in's billing is
	 * marked paid (UNPAID_STATUS / UNPAID_SUBSTATUS).
	 */
	private Reply buy(Field b, String access) throws Fault {
		Reply r = new Reply("buyResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		Field td = b.child("transactionData");
		if (td == null) {
			throw new Fault("buy: transactionData missing");
		}
		int amount = intValue(td, "amount");
		boolean force = "1".equals(b.trimmed("force"));
		String merchant = td.trimmed("merchant");
		String itemId = td.trimmed("item_id");
		if (amount <= 0) {
			return buyAnswer(r, BUY_REJECTED, SUB_UNKNOWN_ERROR);
		}
		Card c = u.card(td.value("card"));
		if (c == null) {
			return buyAnswer(r, BUY_CARD_ERROR, SUB_UNKNOWN_ERROR);
		}
		if (c.locked) {
			return buyAnswer(r, BUY_REJECTED, SUB_CARD_BLOCKED);
		}
		if (expired(c.expDate)) {
			return buyAnswer(r, BUY_REJECTED, SUB_CARD_EXPIRED);
		}
		if (c.used && !c.authorized) {
			return buyAnswer(r, BUY_CARD_NOT_AUTHORIZED, SUB_UNKNOWN_ERROR);
		}
		if (!CVC.matcher(td.trimmed("cvc2")).matches()) {
			return buyAnswer(r, BUY_WRONG_VERIFICATION_DATA, SUB_ERROR_CVC);
		}
		if (c.motoDisabled) {
			return buyAnswer(r, BUY_REJECTED, SUB_LIMIT_EXCEEDED_OR_DISABLED_MOTO);
		}
		if (!force && !itemId.isEmpty()) {
			for (Transaction t : u.transactions) {
				if (itemId.equals(t.itemId) && merchant.equals(t.merchant)) {
					return buyAnswer(r, BUY_ALREADY_DONE, SUB_UNKNOWN_ERROR);
				}
			}
		}
		if (spentToday(u) + amount > u.limit) {
			return buyAnswer(r, BUY_DAILY_LIMIT_EXCEEDED, SUB_UNKNOWN_ERROR);
		}
		if (!paid) {
			return buyAnswer(r, UNPAID_STATUS, UNPAID_SUBSTATUS);
		}
		Transaction t = newTransaction(u, amount, access);
		t.merchant = merchant;
		t.itemId = itemId;
		t.data = td.trimmed("data");
		t.cardId = c.id;
		t.description = merchant + (itemId.isEmpty() ? "" : " " + itemId);
		t.productName = itemId.isEmpty() ? merchant : itemId;
		t.serviceProviderName = merchant;
		c.used = true;
		return buyAnswer(r, BUY_OK, SUB_OK);
	}

	private static Reply buyAnswer(Reply r, int status, int substatus) {
		return r.add("status", status).add("substatus", substatus);
	}

	/** 0 nothing in range, 1 + transactions (newest first, optional channel filter), 5. */
	private Reply transactionsList(Field b) throws Fault {
		Reply r = new Reply("transactionsListResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		String channel = b.value("channel");
		int offset = Math.max(0, intValue(b, "offset"));
		int limit = intValue(b, "limit");
		List<Transaction> all = new ArrayList<>();
		for (int i = u.transactions.size() - 1; i >= 0; i--) {
			Transaction t = u.transactions.get(i);
			if (channel == null || channel.trim().isEmpty() || channel.trim().equalsIgnoreCase(t.channel)) {
				all.add(t);
			}
		}
		int end = limit <= 0 ? all.size() : (int) Math.min((long) offset + limit, all.size());
		if (offset >= end) {
			return r.add("status", 0);
		}
		r.add("status", 1);
		Reply list = r.object("transactions");
		for (Transaction t : all.subList(offset, end)) {
			Reply item = list.object("transaction");
			item.add("id", t.id);
			item.add("phone", t.phone);
			item.add("description", t.description);
			item.add("status", t.status);
			item.add("transaction_id", t.transactionId);
			item.add("amount", t.amount);
			item.add("currency", t.currency);
			item.add("created", t.created);
			Reply related = item.object("relatedData");
			related.add("product_name", t.productName);
			related.add("service_provider_name", t.serviceProviderName);
			related.add("amount", t.amount);
			if (t.barcode != null) {
				related.add("barcode", t.barcode);
			}
		}
		return r;
	}

	/** 0 none waiting, 1 + transactions, 5. */
	private Reply getPendingTransactions(Field b) {
		Reply r = new Reply("getPendingTransactionsResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		List<Pending> waiting = new ArrayList<>();
		for (Pending p : u.pending) {
			if (p.state == 0) {
				waiting.add(p);
			}
		}
		if (waiting.isEmpty()) {
			return r.add("status", 0);
		}
		r.add("status", 1);
		Reply list = r.object("transactions");
		for (Pending p : waiting) {
			Reply item = list.object("transaction");
			item.add("id", p.id);
			item.add("amount", p.amount);
			item.add("status", p.state);
			item.add("transaction_id", p.transactionId);
			item.add("created", p.created);
			item.add("description", p.description);
			item.add("channel", p.channel);
			item.add("currency", p.currency);
			StringBuilder json = new StringBuilder("[");
			for (String type : p.acceptableCardTypes) {
				json.append(json.length() > 1 ? "," : "").append('"').append(type).append('"');
			}
			item.add("acceptable_card_types", json.append(']').toString());
		}
		return r;
	}

	/**
	 * 1 ok, 2 refused (bad CVC, unknown shipping address, or billing not marked paid), 3 card error,
	 * 4 cancelled before, 5, 6 card not authorised, 7 no such payment waiting, 8 daily limit.
	 */
	private Reply acceptPendingTransaction(Field b) {
		Reply r = new Reply("acceptPendingTransactionResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		Pending p = pending(u, b.trimmed("payment_id"));
		if (p == null || p.state == 1) {
			return r.add("status", 7);
		}
		if (p.state == 2) {
			return r.add("status", 4);
		}
		Card c = b.has("card_id") ? u.card(b.value("card_id")) : u.defaultCard();
		if (c == null || c.locked || expired(c.expDate) || !p.acceptableCardTypes.contains(c.type)) {
			return r.add("status", 3);
		}
		if (c.used && !c.authorized) {
			return r.add("status", 6);
		}
		if (!CVC.matcher(b.trimmed("cvc2")).matches()) {
			return r.add("status", 2);
		}
		if (b.has("shipping_id") && !shippingAddresses(u).containsKey(b.trimmed("shipping_id"))) {
			return r.add("status", 2);
		}
		if (spentToday(u) + p.amount > u.limit) {
			return r.add("status", 8);
		}
		if (!paid) {
			return r.add("status", 2);
		}
		p.state = 1;
		Transaction t = newTransaction(u, p.amount, p.channel);
		t.transactionId = p.transactionId;
		t.description = p.description;
		t.productName = p.description;
		t.serviceProviderName = p.channel;
		t.cardId = c.id;
		c.used = true;
		return r.add("status", 1);
	}

	/** 1 cancelled, 3 cannot cancel (unknown or no longer waiting), 5. */
	private Reply cancelPendingTransaction(Field b) {
		Reply r = new Reply("cancelPendingTransactionResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		Pending p = pending(u, b.trimmed("paymentId"));
		if (p == null || p.state != 0) {
			return r.add("status", 3);
		}
		p.state = 2;
		return r.add("status", 1);
	}

	/** 1 + addresses (the profile's address), 2 no address on file, 5. */
	private Reply shippingsList(Field b) {
		Reply r = new Reply("shippingsListResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		Map<String, String[]> addresses = shippingAddresses(u);
		if (addresses.isEmpty()) {
			return r.add("status", 2);
		}
		return addressList(r, addresses);
	}

	/** 1 + the showcase partners' addresses (PaymentServer.addShowcasePartner), 2 none, 5. */
	private Reply getPartnersShowcase(Field b) {
		Reply r = new Reply("getPartnersShowcaseResponse");
		if (user(b) == null) {
			return r.add("status", 5);
		}
		return showcase.isEmpty() ? r.add("status", 2) : addressList(r, showcase);
	}

	/** status 1 + addresses{address*{id, street, number, apartment, city, zipcode, countryCode, countrySubdivision}}. */
	private static Reply addressList(Reply r, Map<String, String[]> addresses) {
		r.add("status", 1);
		Reply list = r.object("addresses");
		for (Map.Entry<String, String[]> e : addresses.entrySet()) {
			String[] a = e.getValue();
			Reply item = list.object("address");
			item.add("id", e.getKey());
			item.add("street", a[0]);
			item.add("number", a[1]);
			item.add("apartment", a[2]);
			item.add("city", a[3]);
			item.add("zipcode", a[4]);
			item.add("countryCode", "PL");
			item.add("countrySubdivision", "");
		}
		return r;
	}

	// ------------------------------------------------------------------ profile

	/** 1 + profileData, 5. */
	private Reply showProfile(Field b) {
		Reply r = new Reply("showProfileResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		r.add("status", 1);
		Reply profile = r.object("profileData");
		profile.add("phone", u.phone);
		profile.add("email", u.email);
		profile.add("first_name", u.firstname);
		profile.add("last_name", u.lastname);
		profile.add("limit", u.limit);
		Reply address = profile.object("address");
		address.add("street_and_number", u.street);
		address.add("city", u.city);
		address.add("zipcode", u.zipcode);
		return r;
	}

	/**
	 * Empty fields keep their value. 1 ok, 2 phone taken, 3 invalid phone, 5, 6 e-mail taken,
	 * 7 invalid e-mail, 8 nothing to change.
	 */
	private Reply editProfile(Field b) {
		Reply r = new Reply("editProfileResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		Field pd = b.child("profileData");
		if (pd == null) {
			return r.add("status", 8);
		}
		Field ad = pd.child("address");
		String phone = keep(pd.trimmed("phone"), u.phone);
		String email = keep(pd.trimmed("email"), u.email);
		String first = keep(pd.trimmed("first_name"), u.firstname);
		String last = keep(pd.trimmed("last_name"), u.lastname);
		String street = ad == null ? u.street : keep(ad.trimmed("street_and_number"), u.street);
		String city = ad == null ? u.city : keep(ad.trimmed("city"), u.city);
		String zip = ad == null ? u.zipcode : keep(ad.trimmed("zipcode"), u.zipcode);
		if (!phone.equals(u.phone)) {
			if (!PHONE.matcher(phone).matches()) {
				return r.add("status", 3);
			}
			if (users.containsKey(phone)) {
				return r.add("status", 2);
			}
		}
		if (!email.equalsIgnoreCase(u.email)) {
			if (!EMAIL.matcher(email).matches()) {
				return r.add("status", 7);
			}
			User owner = emailOwner(email);
			if (owner != null && owner != u) {
				return r.add("status", 6);
			}
		}
		if (phone.equals(u.phone) && email.equals(u.email) && first.equals(u.firstname) && last.equals(u.lastname)
				&& street.equals(u.street) && city.equals(u.city) && zip.equals(u.zipcode)) {
			return r.add("status", 8);
		}
		if (!phone.equals(u.phone)) {
			users.remove(u.phone);
			u.phone = phone;
			users.put(phone, u);
		}
		u.email = email;
		u.firstname = first;
		u.lastname = last;
		u.street = street;
		u.city = city;
		u.zipcode = zip;
		return r.add("status", 1);
	}

	/** limit in grosz: 1 ok, 2 cannot change (not a positive number), 5. */
	private Reply changeLimit(Field b) {
		Reply r = new Reply("changeLimitResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		String limit = b.trimmed("limit");
		if (!DIGITS.matcher(limit).matches() || limit.length() > 9 || Integer.parseInt(limit) <= 0) {
			return r.add("status", 2);
		}
		u.limit = Integer.parseInt(limit);
		return r.add("status", 1);
	}

	/** 1 stored (deviceToken as given; empty clears it), 5. */
	private Reply setDeviceToken(Field b) {
		Reply r = new Reply("setDeviceTokenResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		u.deviceToken = b.trimmed("deviceToken");
		return r.add("status", 1);
	}

	// ------------------------------------------------------------------ bills

	/**
	 * Fee: 1% of the amount (grosz, rounded up), at least 1,00 zł per transaction. badCard when the
	 * card is unknown, locked or expired. 1 ok, 2 invalid amount or count, 5.
	 */
	private Reply billGetProvision(Field b) {
		Reply r = new Reply("billGetProvisionResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		String amount = b.trimmed("amount");
		String count = b.trimmed("transactionsCount");
		if (!DIGITS.matcher(amount).matches() || amount.length() > 9 || !DIGITS.matcher(count).matches()
				|| count.length() > 4 || Integer.parseInt(count) < 1) {
			return r.add("status", 2);
		}
		int n = Integer.parseInt(count);
		int provision = Math.max(100 * n, (Integer.parseInt(amount) + 99) / 100);
		Card c = u.card(b.value("card_id"));
		boolean badCard = c == null || c.locked || expired(c.expDate);
		return r.add("status", 1).add("provision", provision).add("badCard", badCard);
	}

	/** A bill known to the stand-in (addBill): 1 + its data and ctn, 2 unknown barcode, 5. */
	private Reply billByBarcode(Field b) {
		Reply r = new Reply("billByBarcodeResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		String barcode = b.trimmed("barcode");
		for (Bill bill : bills.values()) {
			if (barcode.equals(bill.barcode)) {
				r.add("status", 1);
				r.add("amount", bill.amount);
				r.add("can_zero", false);
				r.add("is_amount_editable", false);
				r.add("product_name", bill.productName);
				r.add("service_provider_name", bill.serviceProviderName);
				r.add("total_amount", bill.amount);
				r.add("service_id", bill.serviceId);
				r.add("ctn", bill.ctn);
				return r;
			}
		}
		return r.add("status", 2);
	}

	/** Registers a transfer bill: 1 + ctn, 2 invalid IBAN, amount or missing names, 5. */
	private Reply billByIban(Field b) throws Fault {
		Reply r = new Reply("billByIBANResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		String iban = normaliseIban(b.trimmed("iban"));
		int amount = intValue(b, "amount");
		Field biller = b.child("billerData");
		Field client = b.child("clientData");
		if (iban == null || amount <= 0 || biller == null || client == null || biller.trimmed("name").isEmpty()
				|| client.trimmed("first_name").isEmpty() || client.trimmed("last_name").isEmpty()) {
			return r.add("status", 2);
		}
		Bill bill = new Bill();
		bill.ctn = nextCtn++;
		bill.iban = iban;
		bill.amount = amount;
		bill.description = b.trimmed("description");
		bill.productName = bill.description.isEmpty() ? "Przelew " + iban : bill.description;
		bill.serviceProviderName = biller.trimmed("name");
		bill.serviceId = bill.ctn;
		bills.put(bill.ctn, bill);
		return r.add("status", 1).add("ctn", bill.ctn);
	}

	/** 1 valid IBAN (mod 97; 26 digits are read as a Polish account), 2 invalid, 5. */
	private Reply billCheckIban(Field b) {
		Reply r = new Reply("billCheckIbanResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		return r.add("status", normaliseIban(b.trimmed("iban")) == null ? 2 : 1);
	}

	/** productCode = the ctn of a known bill: 1 + payment data, 2 unknown product, 5. */
	private Reply callPayInitializePayment(Field b) {
		Reply r = new Reply("callPayInitializePaymentResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		String code = b.trimmed("productCode");
		Bill bill = DIGITS.matcher(code).matches() && code.length() < 10 ? bills.get(Integer.parseInt(code)) : null;
		if (bill == null) {
			return r.add("status", 2);
		}
		r.add("status", 1);
		r.add("transactionId", "CP" + (nextId++));
		r.add("amount", bill.amount);
		r.add("securityCodeType", "CVC2");
		r.add("securityCodeValueType", "NUMERIC");
		r.add("securityCodeValueLength", 3);
		r.add("sessionToken", new BigInteger(130, random).toString(32));
		return r;
	}

	/**
	 * authorization_url and card_id are always sent (the client reads them on status 1).
	 * 1 ok (url on this server, the default card), 2 invalid cart, 5.
	 */
	private Reply masterpassInitializePayment(Field b) {
		Reply r = new Reply("masterpassInitializePaymentResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5).add("authorization_url", "").add("card_id", "");
		}
		Field data = b.child("data");
		Field cart = data == null ? null : data.child("shopping_cart");
		Field items = cart == null ? null : cart.child("items");
		Field item = items == null || items.children.isEmpty() ? null : items.children.get(0);
		String quantity = item == null ? "" : item.trimmed("quantity");
		String amount = item == null ? "" : item.trimmed("amount");
		if (item == null || !DIGITS.matcher(quantity).matches() || quantity.length() > 6
				|| !DIGITS.matcher(amount).matches() || amount.length() > 9 || Integer.parseInt(quantity) < 1
				|| Integer.parseInt(amount) < 1) {
			return r.add("status", 2).add("authorization_url", "").add("card_id", "");
		}
		MasterPassPayment p = new MasterPassPayment();
		p.id = "MP" + (nextId++);
		p.description = item.trimmed("description");
		p.quantity = Integer.parseInt(quantity);
		p.amount = Integer.parseInt(amount);
		p.currency = data.trimmed("currency").isEmpty() ? "PLN" : data.trimmed("currency");
		Card c = u.defaultCard();
		p.cardId = c == null ? "" : c.id;
		masterPassPayments.put(p.id, p);
		return r.add("status", 1).add("authorization_url", baseUrl + "/masterpass/authorize/" + p.id)
				.add("card_id", p.cardId);
	}

	// ------------------------------------------------------------------ wallet

	/**
	 * 1 ok, 2 failed (no name or no photos), 3 a photo id the file manager did not store for the
	 * user, 5, 6 unknown document type.
	 */
	private Reply documentAdd(Field b) {
		Reply r = new Reply("documentAddResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		String type = b.trimmed("type");
		boolean known = false;
		for (String t : DOCUMENT_TYPES) {
			known |= t.equals(type);
		}
		if (!known) {
			return r.add("status", 6);
		}
		List<String> photos = photoIds(b);
		if (b.trimmed("name").isEmpty() || photos == null || photos.isEmpty()) {
			return r.add("status", 2);
		}
		if (!u.photos.keySet().containsAll(photos)) {
			return r.add("status", 3);
		}
		WalletItem d = new WalletItem();
		d.id = Long.toString(nextId++);
		d.name = b.trimmed("name");
		d.type = type;
		d.barcode = "gift_card".equals(type) ? b.value("barcode") : null;
		d.photoIds.addAll(photos);
		u.documents.add(d);
		return r.add("status", 1);
	}

	/** 1 + documents (possibly none), 5. */
	private Reply documentsList(Field b) {
		Reply r = new Reply("documentsListResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		r.add("status", 1);
		Reply list = r.object("documents");
		for (WalletItem d : u.documents) {
			Reply item = list.object("document");
			Reply photos = item.object("photos");
			for (String id : d.photoIds) {
				photos.object("photo").add("id", id);
			}
			item.add("id", d.id);
			item.add("name", d.name);
			item.add("type", d.type);
			if (d.barcode != null) {
				item.add("barcode", d.barcode);
			}
		}
		return r;
	}

	/** 1 removed, 3 no such document, 5. */
	private Reply documentRemove(Field b) {
		Reply r = new Reply("documentRemoveResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		return r.add("status", removeItem(u.documents, b.trimmed("documentId")) ? 1 : 3);
	}

	/** 1 ok, 2 no photos, 3 a photo id not stored for the user, 4 bad amount, 5, 8 bad date, 9 no name. */
	private Reply receiptAdd(Field b) {
		Reply r = new Reply("receiptAddResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		String name = b.trimmed("name");
		String amount = b.trimmed("amount");
		String created = b.trimmed("created");
		if (name.isEmpty()) {
			return r.add("status", 9);
		}
		if (!RECEIPT_AMOUNT.matcher(amount).matches()) {
			return r.add("status", 4);
		}
		if (!validDate(created)) {
			return r.add("status", 8);
		}
		List<String> photos = photoIds(b);
		if (photos == null || photos.isEmpty()) {
			return r.add("status", 2);
		}
		if (!u.photos.keySet().containsAll(photos)) {
			return r.add("status", 3);
		}
		WalletItem d = new WalletItem();
		d.id = Long.toString(nextId++);
		d.name = name;
		d.amount = amount;
		d.created = created;
		d.photoIds.addAll(photos);
		u.receipts.add(d);
		return r.add("status", 1);
	}

	/** 1 + receipts (possibly none), 5. */
	private Reply receiptsList(Field b) {
		Reply r = new Reply("receiptsListResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		r.add("status", 1);
		Reply list = r.object("receipts");
		for (WalletItem d : u.receipts) {
			Reply item = list.object("receipt");
			Reply photos = item.object("photos");
			for (String id : d.photoIds) {
				photos.object("photo").add("id", id);
			}
			item.add("id", d.id);
			item.add("name", d.name);
			item.add("amount", d.amount);
			item.add("created", d.created);
		}
		return r;
	}

	/** 1 removed, 3 no such receipt, 5. */
	private Reply receiptRemove(Field b) {
		Reply r = new Reply("receiptRemoveResponse");
		User u = user(b);
		if (u == null) {
			return r.add("status", 5);
		}
		return r.add("status", removeItem(u.receipts, b.trimmed("receiptId")) ? 1 : 3);
	}

	// ------------------------------------------------------------------ helpers used by the server

	User addUser(String phone, String firstname, String lastname, String email) {
		if (users.containsKey(phone) || emailOwner(email) != null) {
			throw new IllegalArgumentException("already registered: " + phone + " / " + email);
		}
		User u = new User();
		u.phone = phone;
		u.firstname = firstname;
		u.lastname = lastname;
		u.email = email;
		u.mailing = 2;
		users.put(phone, u);
		return u;
	}

	Pending addPending(User u, int amount, String description, String channel, List<String> cardTypes) {
		Pending p = new Pending();
		p.id = Long.toString(nextId++);
		p.transactionId = "P" + p.id;
		p.amount = amount;
		p.description = description;
		p.channel = channel;
		p.created = LocalDateTime.now().format(CREATED);
		p.acceptableCardTypes.addAll(cardTypes);
		u.pending.add(p);
		return p;
	}

	String addShowcasePartner(String street, String number, String city, String zipcode) {
		String id = Long.toString(nextId++);
		showcase.put(id, new String[] { street, number, "", city, zipcode });
		return id;
	}

	Bill addBill(String barcode, int amount, String productName, String serviceProviderName) {
		Bill bill = new Bill();
		bill.ctn = nextCtn++;
		bill.barcode = barcode;
		bill.amount = amount;
		bill.productName = productName;
		bill.serviceProviderName = serviceProviderName;
		bill.serviceId = bill.ctn;
		bills.put(bill.ctn, bill);
		return bill;
	}

	User emailOwner(String email) {
		for (User u : users.values()) {
			if (u.email != null && u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ private helpers

	/** The user of a live session named by the request's token; null answers status 5. */
	private User user(Field b) {
		String token = b.trimmed("token");
		Session s = sessions.get(token);
		long now = System.currentTimeMillis();
		if (s == null) {
			return null;
		}
		if (now - s.lastUse > SESSION_IDLE_MS || !users.containsValue(s.user)) {
			sessions.remove(token);
			return null;
		}
		s.lastUse = now;
		return s.user;
	}

	private static boolean validPartner(String partnerId) {
		return partnerId != null && DIGITS.matcher(partnerId.trim()).matches() && partnerId.trim().length() < 10
				&& Integer.parseInt(partnerId.trim()) > 0;
	}

	Card addCard(User u, String pan, String exp, String nickname) {
		Card c = new Card();
		c.id = Long.toString(nextId++);
		c.pan = pan;
		c.expDate = exp;
		c.type = cardType(pan);
		c.nickname = nickname.isEmpty() ? ("mc".equals(c.type) ? "MasterCard " : "Visa ") + pan.substring(pan.length() - 4)
				: nickname;
		c.isDefault = u.cards.isEmpty();
		u.cards.add(c);
		return c;
	}

	private Transaction newTransaction(User u, int amount, String channel) {
		Transaction t = new Transaction();
		t.id = Long.toString(nextId++);
		t.transactionId = "T" + t.id;
		t.phone = u.phone;
		t.status = 1;
		t.amount = amount;
		LocalDateTime now = LocalDateTime.now();
		t.created = now.format(CREATED);
		t.createdMillis = System.currentTimeMillis();
		t.channel = channel == null ? "" : channel;
		u.transactions.add(t);
		return t;
	}

	private static int spentToday(User u) {
		String today = LocalDate.now().toString();
		int sum = 0;
		for (Transaction t : u.transactions) {
			if (t.status == 1 && t.created.startsWith(today)) {
				sum += t.amount;
			}
		}
		return sum;
	}

	private static Pending pending(User u, String id) {
		for (Pending p : u.pending) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** id -> {street, number, apartment, city, zipcode}; the profile's address as id "1". */
	private static Map<String, String[]> shippingAddresses(User u) {
		Map<String, String[]> m = new LinkedHashMap<>();
		if (u.street.isEmpty() && u.city.isEmpty()) {
			return m;
		}
		String street = u.street;
		String number = "";
		String apartment = "";
		int space = street.lastIndexOf(' ');
		if (space > 0 && Character.isDigit(street.charAt(space + 1))) {
			number = street.substring(space + 1);
			street = street.substring(0, space);
		}
		int slash = number.indexOf('/');
		if (slash >= 0) {
			apartment = number.substring(slash + 1);
			number = number.substring(0, slash);
		}
		m.put("1", new String[] { street, number, apartment, u.city, u.zipcode });
		return m;
	}

	/** Photo ids from photos/userParam/N/value, in order; null when there is no photos element. */
	private static List<String> photoIds(Field b) {
		Field photos = b.child("photos");
		if (photos == null) {
			return null;
		}
		List<String> ids = new ArrayList<>();
		Field params = photos.child("userParam");
		if (params != null) {
			for (Field p : params.children) {
				ids.add(p.trimmed("value"));
			}
		}
		return ids;
	}

	private static boolean removeItem(List<WalletItem> items, String id) {
		for (Iterator<WalletItem> it = items.iterator(); it.hasNext();) {
			if (it.next().id.equals(id)) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	private static String keep(String given, String current) {
		return given.isEmpty() ? (current == null ? "" : current) : given;
	}

	private static int intValue(Field f, String name) throws Fault {
		String v = f.trimmed(name);
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new Fault("invalid value for " + name + ": '" + v + "'");
		}
	}

	private static String digitsOnly(String s) {
		return s.replaceAll("[\\s-]", "");
	}

	static String cardType(String pan) {
		return pan.startsWith("4") ? "visa" : "mc";
	}

	/** 12-19 digits passing the Luhn check. */
	static boolean validPan(String pan) {
		if (!DIGITS.matcher(pan).matches() || pan.length() < 12 || pan.length() > 19) {
			return false;
		}
		int sum = 0;
		boolean twice = false;
		for (int i = pan.length() - 1; i >= 0; i--) {
			int d = pan.charAt(i) - '0';
			if (twice) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			twice = !twice;
		}
		return sum % 10 == 0;
	}

	/** "M/YY", "MM/YY" or "MM/YYYY" -> "MM/YY"; null when not a date. */
	static String normaliseExpiry(String s) {
		int slash = s == null ? -1 : s.indexOf('/');
		if (slash < 1) {
			return null;
		}
		String m = s.substring(0, slash).trim();
		String y = s.substring(slash + 1).trim();
		if (!DIGITS.matcher(m).matches() || !DIGITS.matcher(y).matches() || m.length() > 2
				|| (y.length() != 1 && y.length() != 2 && y.length() != 4)) {
			return null;
		}
		int month = Integer.parseInt(m);
		int year = Integer.parseInt(y) % 100;
		if (month < 1 || month > 12) {
			return null;
		}
		return String.format(Locale.ROOT, "%02d/%02d", month, year);
	}

	/** After the last day of the card's expiry month. */
	static boolean expired(String mmyy) {
		if (mmyy == null) {
			return true;
		}
		int month = Integer.parseInt(mmyy.substring(0, 2));
		int year = 2000 + Integer.parseInt(mmyy.substring(3));
		return YearMonth.of(year, month).isBefore(YearMonth.now());
	}

	/** The IBAN without spaces, upper case, "PL" added to 26 digits; null when it fails mod 97. */
	static String normaliseIban(String s) {
		String iban = s.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
		if (DIGITS.matcher(iban).matches() && iban.length() == 26) {
			iban = "PL" + iban;
		}
		if (!iban.matches("^[A-Z]{2}\\d{2}[A-Z0-9]{11,30}$")) {
			return null;
		}
		String moved = iban.substring(4) + iban.substring(0, 4);
		StringBuilder digits = new StringBuilder();
		for (char c : moved.toCharArray()) {
			digits.append(Character.isDigit(c) ? String.valueOf(c) : String.valueOf(c - 'A' + 10));
		}
		return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1 ? iban : null;
	}

	/** "yyyy-MM-dd", optionally followed by " HH:mm" or " HH:mm:ss"; or a unix time in seconds. */
	private static boolean validDate(String s) {
		if (DIGITS.matcher(s).matches() && s.length() >= 9 && s.length() <= 11) {
			return true;
		}
		try {
			if (s.length() == 10) {
				LocalDate.parse(s);
			} else if (s.length() == 16) {
				LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
			} else {
				LocalDateTime.parse(s, CREATED);
			}
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
