/*
 * Part of the payment stand-in (see PaymentServer): the in-memory records the stand-in keeps for
 * the life of one server instance (users, sessions, cards, transactions, pending payments, bills,
 * wallet documents and receipts). The project's own code.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PaymentData {

	private PaymentData() {
	}

	/** Default daily payment limit in grosz (5000,00 zł); changeLimit replaces it. */
	static final int DEFAULT_LIMIT = 500000;

	static final class User {
		String phone;
		String email;
		String firstname;
		String lastname;
		int mailing;
		String street = "";
		String city = "";
		String zipcode = "";
		int limit = DEFAULT_LIMIT;
		/** The SMS code issued by the last check; null before the first check. */
		String code;
		String deviceToken = "";
		final List<Card> cards = new ArrayList<>();
		final List<Transaction> transactions = new ArrayList<>();
		final List<Pending> pending = new ArrayList<>();
		final List<WalletItem> documents = new ArrayList<>();
		final List<WalletItem> receipts = new ArrayList<>();
		/** Wallet photos uploaded through the file manager (WalletFiles), by photo id. */
		final Map<String, WalletFiles.Photo> photos = new LinkedHashMap<>();

		Card card(String id) {
			if (id == null) {
				return null;
			}
			for (Card c : cards) {
				if (c.id.equals(id.trim())) {
					return c;
				}
			}
			return null;
		}

		Card defaultCard() {
			for (Card c : cards) {
				if (c.isDefault) {
					return c;
				}
			}
			return cards.isEmpty() ? null : cards.get(0);
		}
	}

	static final class Session {
		final String token;
		final User user;
		long lastUse;

		Session(String token, User user, long now) {
			this.token = token;
			this.user = user;
			this.lastUse = now;
		}
	}

	static final class Card {
		String id;
		/** Full number, digits only; only its masked form is ever sent. */
		String pan;
		String nickname;
		/** "MM/YY" */
		String expDate;
		String type;
		boolean isDefault;
		boolean frozen;
		/** Amount in grosz held by the last freezeMoney; the authorisation code. */
		int frozenAmount;
		int failedAuthorizations;
		boolean authorized;
		boolean used;
		boolean locked;
		/** Payments without the card present (MOTO) refused by the card's bank. */
		boolean motoDisabled;
		/** Photo ids of the card's front and back (WalletFiles addCardPhoto); "" when none. */
		String frontImg = "";
		String backImg = "";

		String maskedPan() {
			int n = pan.length();
			StringBuilder sb = new StringBuilder(pan.substring(0, 4));
			for (int i = 4; i < n - 4; i++) {
				sb.append('X');
			}
			return sb.append(pan.substring(n - 4)).toString();
		}
	}

	static final class Transaction {
		String id;
		String transactionId;
		String phone;
		String description;
		int status;
		int amount;
		String currency = "PLN";
		String created;
		long createdMillis;
		String channel;
		String merchant;
		String itemId;
		String data;
		String cardId;
		String productName;
		String serviceProviderName;
		String barcode;
	}

	static final class Pending {
		String id;
		String transactionId;
		int amount;
		String description;
		String channel;
		String currency = "PLN";
		String created;
		/** JSON array text, e.g. ["mc","visa"]. */
		List<String> acceptableCardTypes = new ArrayList<>();
		/** 0 waiting, 1 accepted, 2 cancelled. */
		int state;
	}

	/** A wallet document or receipt: photo ids stored as given. */
	static final class WalletItem {
		String id;
		String name;
		String type;
		String barcode;
		String amount;
		String created;
		final List<String> photoIds = new ArrayList<>();
	}

	static final class Bill {
		int ctn;
		String barcode;
		String iban;
		int amount;
		String productName;
		String serviceProviderName;
		String description;
		int serviceId;
	}

	static final class MasterPassPayment {
		String id;
		String description;
		int quantity;
		int amount;
		String currency;
		String cardId;
	}
}
