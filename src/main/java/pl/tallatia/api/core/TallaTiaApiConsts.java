/*
 * Holds constant codes and string keys in four nested groups: request codes, intent extra keys,
 * result codes and dialog ids. The same value can appear in more than one group; FIRST_USER, for
 * example, is 1007, 3 and 1005. Each value is therefore meaningful only within its own group.
 */
package pl.tallatia.api.core;

public class TallaTiaApiConsts {

	public static final class RequestCode {
		public static final int CREATE_ACCOUNT = 1001;
		public static final int ADD_CARD = 1002;
		public static final int SELECT_CARD = 1003;
		public static final int PHONE_CHARGE_RESULT = 1004;
		public static final int REGISTER = 1005;
		public static final int CARD_AUTH = 1006;
		public static final int FIRST_USER = 1007;
		public static final int MASTERPASS = 1008;
		public static final int PICK_CONTACT = 1002;
	}

	public static final class IntentExtra {
		/**
		 * The keys are plain strings, so the side that writes a value and the side that reads it
		 * must use the same constant.
		 */
		public static final String INTENT_EXTRA_CARD = "card";
		public static final String INTENT_EXTRA_CARD_LIST = "card_list";
		public static final String INTENT_EXTRA_PHONE = "phone";
		public static final String INTENT_EXTRA_NAME = "name";
		public static final String INTENT_EXTRA_SURNAME = "surname";
		public static final String INTENT_EXTRA_EMAIL = "email";
		public static final String INTENT_EXTRA_ACCEPT_MAILING = "accept_mailing";
		public static final String INTENT_EXTRA_CARD_ADDED = "card_added";
	}

	public static final class ResultCode {
		public static final int PHONE_CHARGE_AGAIN = 1;
		public static final int RESULT_FAIL = 2;
		public static final int FIRST_USER = 3;
	}

	public static final class DialogId {
		public static final int PHONE_NUMBER = 1001;
		public static final int LOGIN_TOKEN = 1002;
		public static final int LOGIN_TOKEN_SEND_AGAIN = 1003;
		public static final int PROGRESS_DIALOG = 1004;
		public static final int FIRST_USER = 1005;
	}

}
