package pl.tallatia.api.soap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import pl.tallatia.api.util.TallatiaTimeUtils;

public class TransactionsListSoapEngineResponse extends SoapEngineResponse {

	/**
	 * Status codes returned by the transactions list call; 5 matches the session-expired code that
	 * triggers a re-login in the wallet calls.
	 */
	public static final int STATUS_LIST_EMPTY = 0;
	public static final int STATUS_OK = 1;
	public static final int STATUS_SESSION_EXPIRED = 5;

	/**
	 * Final list; callers receive this same instance from getTransactions and can modify it.
	 */
	final ArrayList<Transaction> alTransactions = new ArrayList<Transaction>();

	public static class Transaction {

		public static final  int STATUS_FAILED = 0;
		public static final  int STATUS_SUCCEED = 1;

		int status;
		String transactionId;
		int amount;
		String id;
		String phone;
		String cardId;
		String currency;
		String desc;
		Date created;
		RelatedData relatedData;

		public Transaction() {
		}

		public Transaction(int tStatus, int tAmount, String tId, String tPhone, String tCardId, String tTransactionsId,
				String tDate, String tDesc, String tCurrency) {
			status = tStatus;
			amount = tAmount;
			id = tId;
			phone = tPhone;
			cardId = tCardId;
			transactionId = tTransactionsId;
			desc = tDesc;
			currency = tCurrency;
			setCreated(tDate);
		}

		/**
		 * Gets Id
		 * 
		 * @return String Id
		 */
		public String getId() {
			return id;
		}

		/**
		 * Gets Phone
		 * 
		 * @return String Phone
		 */
		public String getPhone() {
			return phone;
		}
		
		/**
		 * Returns transaction currency
		 * @return String Currency 
		 */
		public String getCurrency() {
			return currency;
		}
		
		/**
		 * Sets Currency of the transaction
		 * @param currency
		 */
		public void setCurrency(String currency) {
			this.currency = currency;
		}

		/**
		 * Gets id of the card
		 * 
		 * @return String id of the card
		 */
		public String getCardId() {
			return cardId;
		}

		/**
		 * Gets status
		 * 
		 * @return int status
		 */
		public int getStatus() {
			return status;
		}

		/**
		 * Gets transaction id
		 * 
		 * @return String transactionId
		 */
		public String getTransactionId() {
			return transactionId;
		}

		/**
		 * Gets amount
		 * 
		 * @return int amount
		 */
		public int getAmount() {
			return amount;
		}

		/**
		 * Return amount as String
		 * 
		 * @return String amount
		 */
		public String getAmountAsString() {
			// amount is in hundredths of the unit, e.g. 1250 gives "12.50 zł" and 1200 "12.00 zł".
			return BigDecimal.valueOf(amount, 2) + " zł";
		}

		/**
		 * Sets transaction creation time
		 * 
		 * @param createdString
		 *            Date as String
		 */
		public void setCreated(String createdString) {
			// The string is stored as a Date, so getCreated returns it re-formatted by
			// TallatiaTimeUtils rather than the original text.
			this.created = TallatiaTimeUtils.convertStringToDate(createdString);
		}

		/**
		 * Returns transaction creation time
		 * 
		 * @return String Date as String
		 */
		public String getCreated() {
			return TallatiaTimeUtils.convertDateToString(created);
		}

		public RelatedData getRelatedData() {
			return relatedData;
		}

		/**
		 * Returns transaction description
		 * 
		 * @return String containing transaction description
		 */
		public String getDesc() {
			return desc;
		}

		/**
		 * Sets transaction description
		 * 
		 * @param desc
		 *            String containing transaction description
		 */
		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	public static class RelatedData {

		String productName;
		String serviceProviderName;
		int amount;
		String barcode;

		public String getProductName() {
			return productName;
		}

		public String getServiceProviderName() {
			return serviceProviderName;
		}

		public int getAmount() {
			return amount;
		}

		public String getBarcode() {
			return barcode;
		}

	}

	public ArrayList<Transaction> getTransactions() {
		return alTransactions;
	}
}
