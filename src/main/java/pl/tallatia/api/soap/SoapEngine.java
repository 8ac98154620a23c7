/*
 * Builds SOAP 1.1 requests for a payment service with ksoap2, sends them to one endpoint fixed at
 * construction, and turns each reply into a typed response object that carries a status, a
 * connection status and parsed data. A successful login stores a session token and the login time
 * on the engine. Many public operations first log in again when that time is older than
 * TOKEN_EXPIRATION_TIME, then call a private part method, and on reply status 5 log in once more
 * and repeat the request a single time. Card and wallet operations are handed to SoapEngineCards
 * and SoapEngineWallet along with this engine. login sends the phone and SMS code given through
 * the setters, so these must be set before any call that may log in.
 */
package pl.tallatia.api.soap;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.tallatia.api.core.VersionManager;
import pl.tallatia.api.soap.ksoap.HttpTransportSEExtended;
import pl.tallatia.api.soap.wallet.Document;
import pl.tallatia.api.soap.wallet.Receipt;
import pl.tallatia.api.soap.wallet.WalletDocumentAddSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletDocumentRemoveSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletDocumentsListSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletReceiptAddSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletReceiptRemoveSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletReceiptsListSoapEngineResponse;
import pl.tallatia.api.util.Log;

/**
 * An instance holds the login state shared by all its requests: phone, SMS code, session and
 * device tokens, and last login time. Each part method reads mSessionToken when it builds its
 * request, so a re-login between two requests changes the token the second one sends.
 */
public class SoapEngine {
	private static final String TAG = SoapEngine.class.getSimpleName();

	/**
	 * Picks the path segment that the constructor puts in place of %access% in the endpoint URL.
	 */
	public enum ACCESS { WALLET, INTERNAL, SDK, MOBILE };

	/**
	 * URL template whose %access%, %application%, %os% and %version% placeholders are filled in
	 * once by the constructor. The scheme-and-host prefix can also be swapped through a system
	 * property of the same name as the host.
	 */
	public static final String PROD_URL = "https://payments.example/soap/%access%/v3.5/application:%application%/os:%os%/version:%version%?wsdl";
	/**
	 * Namespace given to every SoapObject built here, so request elements carry the namespace of
	 * whichever environment was chosen.
	 */
	public static final String PROD_NAMESPACE = "payments.example";
	
	public static final String TEST_URL = "https://beta.payments.example/soap/%access%/v3.5/application:%application%/os:%os%/version:%version%?wsdl";
	public static final String TEST_NAMESPACE = "beta.payments.example";

	public static final int TOKEN_EXPIRATION_TIME = 600000; // in miliseconds (10 min)
	/**
	 * Set once in the constructor from testEnv and used by createSoapRequest and by every nested
	 * element, such as profileData, address and transactionData.
	 */
	private final String namespace;
	/**
	 * Complete endpoint URL after all placeholders are replaced. Every request uses it both as the
	 * transport URL and as the SOAPAction argument of call().
	 */
	private final String mUrl;
	private final String mPartnerId;
	private final String mMerchant;
	private final ACCESS mAccess;

	/**
	 * Milliseconds since the epoch of the last successful login. Only login() and
	 * setTokenLastUsageTime change it, and the guarded operations compare it with the current time
	 * to decide whether to log in first.
	 */
	private long mTokenLastUsageTime;
	private String mPhone;
	private String mSmsToken;
	/**
	 * Sent as the token property by every part method. It stays empty until a login returns status
	 * 1, and a failed login leaves the previous value in place.
	 */
	private String mSessionToken = "";
	/**
	 * Kept non-null by setDeviceToken. An empty value makes login send no extras element, and
	 * setDeviceTokenPart sends it as it stands.
	 */
	private String mDeviceToken = "";
	/**
	 * Only used as the currency of the masterpassInitializePayment request.
	 */
	private String mCurrency = "PLN";
	private final boolean mTestEnv;
	
	
	/**
	 * For pre Froyo device 'http.keepAlive' must be false
	 */
	private static void disableConnectionReuseIfNecessary() {
		// http.keepAlive is a process-wide system property read by the platform's HTTP connection
		// code. On devices older than Froyo this turns off connection reuse for the whole app, not
		// just for this engine.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	public SoapEngine(boolean testEnv, ACCESS access, String os, String partnerId, String merchant, String application, String version) {
		disableConnectionReuseIfNecessary();
		mAccess = access;
		mTestEnv = testEnv;
		mPartnerId = partnerId;
		mMerchant = merchant;

		String newUrl;
		if (testEnv) {
			namespace = TEST_NAMESPACE;
			newUrl = TEST_URL;
			newUrl = newUrl.replace("https://beta.payments.example", System.getProperty("beta.payments.example", "https://beta.payments.example"));
		}
		else {
			namespace = PROD_NAMESPACE;
			newUrl = PROD_URL;
			newUrl = newUrl.replace("https://payments.example", System.getProperty("payments.example", "https://payments.example"));
		}
		// String.replace throws NullPointerException for a null replacement, so os, application
		// and version must not be null.
		newUrl = newUrl.replace("%os%", os);
		newUrl = newUrl.replace("%application%", application);
		newUrl = newUrl.replace("%version%", version);

		String accessString;
		// Switching on a null access throws NullPointerException before mUrl is assigned, so
		// access must be non-null.
		switch (access) {
		case WALLET:
			accessString = "wallet";
			break;
		case INTERNAL:
			accessString = "internal";
			break;
		case SDK:
			accessString = "sdk";
			break;
		case MOBILE:
			accessString = "mobile";
			break;
		default:
			accessString = "internal";
			break;
		
		}

		newUrl = newUrl.replace("%access%", accessString);

		mUrl = newUrl;
	}
	
	
	/**
	 * ksoap2's getResponse throws SoapFault when the reply body is a fault, which is why callers
	 * catch SoapFault around this call. When the first body property is itself a SoapObject, that
	 * object holds the fields. Otherwise the whole body (bodyIn) is taken as the object whose
	 * properties such as status are read.
	 */
	protected static SoapObject getSoapObjectFromEnvelope(SoapSerializationEnvelope se) throws SoapFault {
		Object o = se.getResponse();
		SoapObject soBody;
		if (o instanceof SoapObject) {
			soBody = (SoapObject)o;
		} else {
			soBody = (SoapObject)se.bodyIn;
		}
		return soBody;
	}	
	
	/**
	 * Integer.parseInt throws NumberFormatException when the property text is not a whole number.
	 */
	private static int getIntProperty(SoapObject so, String propName) {
		return Integer.parseInt(so.getPropertyAsString(propName));
	}

	/**
	 * Boolean.parseBoolean gives true only for the text "true" in any letter case. "1", "yes", an
	 * empty string or null all give false, so the service must send true or false literally for a
	 * flag to be set.
	 */
	private static boolean getBooleanProperty(SoapObject so, String propName) {
		return Boolean.parseBoolean(so.getPropertyAsString(propName));
	}

	
	/**
	 * Stores the http status and marks the connection as failed if the status is not zero
	 * @param transport
	 * @param sr
	 */
	protected static void handleHttpStatus(HttpTransportSEExtended transport, SoapEngineResponse sr) {
		// Runs only after call() returned without an exception. Status 3 is overwritten with 0
		// when the parse that follows succeeds. It is kept only when that parse ends in a
		// SoapFault. Other runtime errors during parsing, such as NumberFormatException, are not
		// caught by the part methods and reach the caller.
		sr.httpStatus = transport.getResponseCode();
		if (sr.httpStatus != 0) {
			sr.connectionStatus = 3;
		}
	}
	
	
	/**
	 * Not all exceptions may be handled properly since not all contains error message
	 * @param sr
	 * @param e
	 */
	protected static void handleException(SoapEngineResponse sr, Exception e) {
		// Leaves connectionStatus and status untouched. For I/O errors, timeouts or parser
		// exceptions, errorMsg keeps whatever the response object already held.
		if (e instanceof SoapFault) {
			sr.errorMsg = e.getMessage();
		}
	}
	
	
	/**
	 * Every top-level request element is named after the remote operation and placed in the
	 * engine's namespace.
	 */
	protected SoapObject createSoapRequest(String methodName) {
		return new SoapObject(namespace, methodName);
	}
	
	public void setPhone(String phone) {
		mPhone = phone;
	}

	public void setSmsToken(String smsToken) {
		mSmsToken = smsToken;
	}
	
	public void setSessionToken(String sessionToken) {
		mSessionToken = sessionToken;
	}

	public String getSessionToken() {
		return mSessionToken;
	}
	
	public void setDeviceToken(String deviceToken) {
		// Normalising null to an empty string lets login test the value with TextUtils.isEmpty,
		// and setDeviceTokenPart never sends a null property.
		if (deviceToken == null) {
			deviceToken = "";
		}
		mDeviceToken = deviceToken;
	}
	
	/**
	 * Needs no session, so there is no login guard or retry. It sends the phone passed in, not
	 * mPhone, together with the partner id.
	 */
	public CheckSoapEngineResponse sendCheck(String phone) {
		SoapObject soapObject = createSoapRequest("check");
		soapObject.addProperty("partner_id", mPartnerId);
		soapObject.addProperty("phone", phone);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		CheckSoapEngineResponse sr = new CheckSoapEngineResponse();
		// Timeout is 40000 milliseconds, the same value every request in this class uses.
		HttpTransportSEExtended httpTransport = new HttpTransportSEExtended(mUrl, 40000);
		
		try {
			httpTransport.call(mUrl, soapEnvelope);
			handleHttpStatus(httpTransport, sr);
		} catch(Exception e) {
			handleException(sr, e);
			// On a transport failure the response keeps the status and connectionStatus it was
			// created with, and errorMsg is set only when the exception is a SoapFault.
			return sr;
		}
		try {  
			SoapObject so = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			sr.connectionStatus = 0;

			// test environment
			if (sr.status == 1 && mTestEnv && !TextUtils.isEmpty(httpTransport.responseDump)) {
				Pattern p = Pattern.compile("\\[\\d+] => [\\w\\s]+: (\\d+)");
				Matcher m = p.matcher(httpTransport.responseDump);
				
				if (m.find()) {
					sr.smsTokenForTestEnv = m.group(1);
				}
			}
		} catch (SoapFault e) {
			handleException(sr, e);
		}
		
		return sr;
	}
	
	/**
	 * Each user parameter becomes an element named after its index i, holding key and value
	 * children. A list of parameters is therefore encoded as children named 0, 1, 2 and so on.
	 */
	protected SoapObject addUserParam(String key, String value, int i) {
		SoapObject usrp = new SoapObject(namespace, Integer.toString(i));
		usrp.addProperty("key", key);
		usrp.addProperty("value", value);
		return usrp;
	}
	
	/**
	 * Uses the fields set through setPhone, setSmsToken and setDeviceToken. Both autoLogin and
	 * sendAutoLogin call it, so its side effects on the session fields apply to every re-login
	 * path.
	 */
	public LoginSoapEngineResponse login() {
		SoapObject soapObject = createSoapRequest("login");
		soapObject.addProperty("partner_id", mPartnerId);
		soapObject.addProperty("phone", mPhone);
		soapObject.addProperty("code", mSmsToken);
		// The extras/userParam/0 structure is added only when a device token is present. With an
		// empty token the request carries just partner_id, phone and code.
		if (!TextUtils.isEmpty(mDeviceToken)) {
			SoapObject extras = new SoapObject(namespace, "extras");
			SoapObject userParam = new SoapObject(namespace, "userParam");
			userParam.addSoapObject(addUserParam("device_token", mDeviceToken, 0));
			extras.addSoapObject(userParam);
			soapObject.addSoapObject(extras);
		}
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		
		LoginSoapEngineResponse sr = new LoginSoapEngineResponse();
		HttpTransportSEExtended httpTransport = new HttpTransportSEExtended(mUrl, 40000);
			
		try {
			httpTransport.call(mUrl, soapEnvelope);
			handleHttpStatus(httpTransport, sr);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {
			SoapObject so = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			// The safe getter tolerates a missing token element, which lets a rejected login still
			// be parsed for its status.
			sr.token = so.getPropertySafelyAsString("token");
			sr.connectionStatus = 0;
			// The session token and timestamp change only on status 1. After a rejected login the
			// old token stays, and the next guarded call tries to log in again.
			if (sr.status == 1) {
				mSessionToken = sr.token;
				mTokenLastUsageTime = System.currentTimeMillis();
			}
		} catch(SoapFault e) {
			handleException(sr, e);
		}
		return sr;
	}
	
	/**
	 * Runs without a session token and never retries. pan and expDate are always sent as empty
	 * strings, and mailingAgreement is sent as the integer given.
	 */
	public RegisterSoapEngineResponse register(
			String email, String phone, String firstName, String lastName,
			int mailingAgreement) {
		
		
		SoapObject soapObject = createSoapRequest("register");
		soapObject.addProperty("partner_id", mPartnerId);
		soapObject.addProperty("email", email);
		soapObject.addProperty("phone", phone);
		soapObject.addProperty("firstname", firstName);
		soapObject.addProperty("lastname", lastName);
		soapObject.addProperty("pan", "");
		soapObject.addProperty("expDate", "");
		soapObject.addProperty("mailing", mailingAgreement);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);

		RegisterSoapEngineResponse sr = new RegisterSoapEngineResponse();
		HttpTransportSEExtended httpTransport = new HttpTransportSEExtended(mUrl, 40000);
		
		try {
			httpTransport.call(mUrl, soapEnvelope);
			handleHttpStatus(httpTransport, sr);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {			
			SoapObject so = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			sr.connectionStatus = 0;
		} catch(SoapFault e) {
			handleException(sr, e);
		}
		return sr;
	}
	
	/**
	 * Writes the result of a login into the caller's response. It sets connectionStatus 1 when
	 * login ended with any connectionStatus other than 0. It sets connectionStatus 2 plus
	 * loginStatus when the service answered with a status other than 1. A true return means
	 * mSessionToken and mTokenLastUsageTime were just refreshed.
	 */
	protected boolean autoLogin(SoapEngineResponse sr) {
		LoginSoapEngineResponse lsr = login();
		if (lsr.getConnectionStatus() != 0) {
			sr.connectionStatus = 1;
			return false;
		}
		if (lsr.getStatus() != 1) {
			sr.connectionStatus = 2;
			sr.loginStatus = lsr.getStatus();
			return false;
		}
		return true;
	}
	
	/**
	 * Unlike autoLogin, a login that did not complete is reported by throwing. The login's
	 * connectionStatus is used as the exception's status code. A completed login that was refused
	 * returns false instead.
	 */
	public boolean sendAutoLogin() throws HttpResponseException {
		LoginSoapEngineResponse lsr = login();
		if (lsr.getConnectionStatus() != 0) {
			throw new HttpResponseException(lsr.getConnectionStatus(), "host unreachable");
		}
		if (lsr.getStatus() != 1) {
			return false;
		}
		return true;
	}
	
	/**
	 * A new SoapEngineCards is created for each card call and given this engine. The same pattern
	 * applies to the other card methods below.
	 */
	public CardsListSoapEngineResponse cardsList() {
		return new SoapEngineCards().cardsList(this);
	}
	
	public CardsAddSoapEngineResponse cardsAdd(Card card) {
		return new SoapEngineCards().cardsAdd(card, this);
	}
	
	public CardsEditSoapEngineResponse cardsEdit(String cardId, String cardNickname, int expMonth, int  expYear, String pan) {
		return new SoapEngineCards().cardsEdit(cardId, cardNickname, expMonth, expYear, pan, this);
	}
	
	public CardsRemoveSoapEngineResponse cardsRemove(String cardId) {
		return new SoapEngineCards().cardsRemove(cardId, this);
	}
	
	public CardsDefaultSoapEngineResponse cardsDefault(String cardId) {
		return new SoapEngineCards().cardsDefault(cardId, this);
	}
	
	/**
	 * Uses the plain HttpTransportSE rather than the extended transport, so no HTTP status is
	 * recorded and connectionStatus 3 is never set for this request.
	 */
	private ChangeLimitSoapEngineResponse changeLimitPart(int newLimit) {
		SoapObject soapObject = createSoapRequest("changeLimit");
		soapObject.addProperty("token", mSessionToken);
		soapObject.addProperty("limit", newLimit);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		
		ChangeLimitSoapEngineResponse sr = new ChangeLimitSoapEngineResponse();
		HttpTransportSE httpTransport = new HttpTransportSE(mUrl, 40000);
		
		try {
			httpTransport.call(mUrl, soapEnvelope);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {			
			SoapObject so = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			sr.connectionStatus = 0;
		} catch(SoapFault e) {
			handleException(sr, e);
		}
		return sr;
	}
	
	/**
	 * With a stale token the method can make up to two logins and two changeLimit requests: a
	 * login first, the request, then on status 5 another login and one repeat. The later guarded
	 * operations follow this same shape.
	 */
	public ChangeLimitSoapEngineResponse changeLimit(int newLimit) {
		ChangeLimitSoapEngineResponse sr = new ChangeLimitSoapEngineResponse();
		
		// The cached session is treated as stale once more than TOKEN_EXPIRATION_TIME has passed
		// since the last successful login. mTokenLastUsageTime starts at 0, so the first call on a
		// new engine always logs in. Only login() moves this time forward; the request itself does
		// not refresh it.
		if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			if (!autoLogin(sr)) {
				return sr;
			}
		}

		sr = changeLimitPart(newLimit);
		// connectionStatus 1 is the code autoLogin uses when a login could not complete. Such a
		// response is returned without trying the status 5 retry.
		if (sr.connectionStatus == 1) {
			return sr;
		}
		// Status 5 leads to exactly one re-login and one repeat. The repeated request's response
		// is returned as it is, even if it reports status 5 again.
		if (sr.status == 5) {
			// When this re-login fails, the caller gets the first request's response with
			// connectionStatus 1 or 2 written into it by autoLogin.
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = changeLimitPart(newLimit);
		}
		
		return sr;
	}

	/**
	 * The request nests the profile as token, then profileData with phone, email and names, then
	 * an address child inside profileData with street, city and zipcode.
	 */
	private EditProfileSoapEngineResponse editProfilePart(String phone, String email, String firstName, String lastName,
			String streetAndNumber, String city, String zipcode) {
		SoapObject soapObject = createSoapRequest("editProfile");
		soapObject.addProperty("token", mSessionToken);
		
		SoapObject profileData = new SoapObject(namespace, "profileData");
		profileData.addProperty("phone", phone);
		profileData.addProperty("email", email);
		profileData.addProperty("first_name", firstName);
		profileData.addProperty("last_name", lastName);
		
		SoapObject address = new SoapObject(namespace, "address");
		address.addProperty("street_and_number", streetAndNumber);
		address.addProperty("city", city);
		address.addProperty("zipcode", zipcode);
		
		profileData.addSoapObject(address);
		soapObject.addSoapObject(profileData);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		
		EditProfileSoapEngineResponse sr = new EditProfileSoapEngineResponse();
		// Plain transport again, so this operation does not record the HTTP status.
		HttpTransportSE httpTransport = new HttpTransportSE(mUrl, 40000);
		
		try {
			httpTransport.call(mUrl, soapEnvelope);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {			
			SoapObject so = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			sr.connectionStatus = 0;
		} catch(SoapFault e) {
			handleException(sr, e);
		}
		return sr;
	}

	/**
	 * Same stale-token login and single status 5 retry as changeLimit, passing the same seven
	 * values to each attempt.
	 */
	public EditProfileSoapEngineResponse editProfile(String phone, String email, String firstName, String lastName,
			String streetAndNumber, String city, String zipcode) {
		EditProfileSoapEngineResponse sr = new EditProfileSoapEngineResponse();
		
		if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			if (!autoLogin(sr)) {
				return sr;
			}
		}

		sr = editProfilePart(phone, email, firstName, lastName, streetAndNumber, city, zipcode);
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = editProfilePart(phone, email, firstName, lastName, streetAndNumber, city, zipcode);
		}
		
		return sr;
	}
	
	/**
	 * Profile fields are filled only on status 1. Otherwise the response carries just the status,
	 * and connectionStatus is still set to 0 because the reply was read.
	 */
	private ShowProfileSoapEngineResponse showProfilePart() {
		SoapObject soapObject = createSoapRequest("showProfile");
		soapObject.addProperty("token", mSessionToken);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		
		ShowProfileSoapEngineResponse sr = new ShowProfileSoapEngineResponse();
		HttpTransportSE httpTransport = new HttpTransportSE(mUrl, 40000);
		
		try {
			httpTransport.call(mUrl, soapEnvelope);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {
			SoapObject so = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			 if (sr.status == 1) {
					// Casting to SoapObject expects profileData and its address to arrive as
					// structured elements. The address lines use safe getters so that missing
					// parts of the address do not stop the parse.
					SoapObject profileData = (SoapObject)so.getProperty("profileData");
					sr.phone = profileData.getPropertyAsString("phone");
					sr.email =  profileData.getPropertyAsString("email");
					sr.firstName = profileData.getPropertyAsString("first_name");
					sr.lastName = profileData.getPropertyAsString("last_name");
					sr.limit = profileData.getPropertyAsString("limit");
					SoapObject address = (SoapObject)profileData.getProperty("address");
					sr.street = address.getPropertySafelyAsString("street_and_number");
					sr.city = address.getPropertySafelyAsString("city");
					sr.zipCode = address.getPropertySafelyAsString("zipcode");
			 }
			 sr.connectionStatus = 0;
		} catch(SoapFault e) {
			handleException(sr, e);
		}
		return sr;
	}
	
	/**
	 * Guarded like changeLimit: a stale token causes a login first, and status 5 causes one
	 * re-login and a repeat.
	 */
	public ShowProfileSoapEngineResponse showProfile() {
		ShowProfileSoapEngineResponse sr = new ShowProfileSoapEngineResponse();
		
		if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			if (!autoLogin(sr)) {
				return sr;
			}
		}

		sr = showProfilePart();
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = showProfilePart();
		}
		
		return sr;
	}
	
	/**
	 * The channel property is sent only when producer is non-null, so null requests transactions
	 * without a channel filter. offset and limit are passed as given.
	 */
	private TransactionsListSoapEngineResponse transactionsListPart(String producer, int offset, int limit) {
		SoapObject soapObject = createSoapRequest("transactionsList");
		soapObject.addProperty("token", mSessionToken);
		if (producer != null) {
			soapObject.addProperty("channel", producer);
		}
		soapObject.addProperty("offset", offset);
		soapObject.addProperty("limit", limit);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);

		TransactionsListSoapEngineResponse sr = new TransactionsListSoapEngineResponse();
		HttpTransportSEExtended httpTransport = new HttpTransportSEExtended(mUrl, 40000);
		
		try {
			httpTransport.call(mUrl, soapEnvelope);
			handleHttpStatus(httpTransport, sr);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {
			SoapObject so = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			if (sr.status == 1) {
				SoapObject transactions = (SoapObject)so.getProperty("transactions");
				int jMax = transactions.getPropertyCount();
				// Each child of transactions becomes one Transaction, appended in reply order. An
				// empty transactions element leaves alTransactions empty but still sets
				// connectionStatus 0.
				for (int j=0; j<jMax; j++) {
					SoapObject transaction = (SoapObject)transactions.getProperty(j);
					TransactionsListSoapEngineResponse.Transaction t = new TransactionsListSoapEngineResponse.Transaction();
					t.id = transaction.getPropertyAsString("id");
					t.phone = transaction.getPropertyAsString("phone");
					// cardId is always set to "1" here, whatever the reply contains.
					t.cardId =  "1";
					t.desc = transaction.getPropertyAsString("description");
					t.status = Integer.parseInt(transaction.getPropertyAsString("status"));
					t.transactionId = transaction.getPropertyAsString("transaction_id");
					t.amount = Integer.parseInt(transaction.getPropertyAsString("amount"));
					t.currency = transaction.getPropertyAsString("currency");
					t.setCreated(transaction.getPropertyAsString("created"));
					SoapObject relatedData = (SoapObject)transaction.getProperty("relatedData");
					t.relatedData = new TransactionsListSoapEngineResponse.RelatedData();
					// Html.fromHtml converts markup and character entities into plain text. A
					// missing product name becomes "-", and a missing provider name becomes a
					// fixed placeholder text.
					t.relatedData.productName = Html.fromHtml(relatedData.getPropertySafelyAsString("product_name", "-")).toString();
					t.relatedData.serviceProviderName = Html.fromHtml(relatedData.getPropertySafelyAsString("service_provider_name", "brak nazwy")).toString();
					// A missing amount defaults to "0" and parses as 0. Non-numeric text throws
					// NumberFormatException, which is not caught in this method.
					t.relatedData.amount = Integer.parseInt(relatedData.getPropertySafelyAsString("amount", "0"));
					t.relatedData.barcode = relatedData.getPropertySafelyAsString("barcode", "-");
					sr.alTransactions.add(t);
				}
			}
			sr.connectionStatus = 0;
		} catch(SoapFault e) {
			handleException(sr, e);
		}
		return sr;
	}
	
	/**
	 * Guarded like changeLimit. Both attempts use the same producer, offset and limit.
	 */
	public TransactionsListSoapEngineResponse transactionsList(String producer, int offset, int limit) {
		TransactionsListSoapEngineResponse sr = new TransactionsListSoapEngineResponse();
		
		if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			if (!autoLogin(sr)) {
				return sr;
			}
		}

		sr = transactionsListPart(producer, offset, limit);
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = transactionsListPart(producer, offset, limit);
		}
		
		return sr;
	}
	
	/**
	 * An empty or null merchant falls back to the merchant given to the constructor. force is sent
	 * as 1 or 0.
	 */
	private BuySoapEngineResponse buyPart(int price, String itemId, String data, String cardId, String cvc, String merchant, boolean force) {
		if (merchant == null || merchant.equals("")) {
			merchant = mMerchant;
		}
		SoapObject soapObject = createSoapRequest("buy");
		soapObject.addProperty("token", mSessionToken);
		soapObject.addProperty("force", force?1:0);
		
		SoapObject transactionData = new SoapObject(namespace, "transactionData");
		transactionData.addProperty("amount", price);
		transactionData.addProperty("merchant", merchant);
		transactionData.addProperty("item_id", itemId);
		transactionData.addProperty("data", data);
		transactionData.addProperty("card", cardId);
		transactionData.addProperty("cvc2", cvc);
		
		soapObject.addSoapObject(transactionData);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		
		BuySoapEngineResponse sr = new BuySoapEngineResponse();
		HttpTransportSEExtended httpTransport = new HttpTransportSEExtended(mUrl, 40000);
		
		try {
			httpTransport.call(mUrl, soapEnvelope);
			handleHttpStatus(httpTransport, sr);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {
			SoapObject so = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			sr.connectionStatus = 0;
			// substatus becomes -1 when the reply has no substatus element, so -1 means "not
			// reported".
			sr.substatus = Integer.parseInt(so.getPropertySafelyAsString("substatus", "-1"));
		} catch(SoapFault e) {
			handleException(sr, e);
		}
		return sr;
	}
	
	/**
	 * Guarded like changeLimit. On status 5 the whole buy request, including force and cvc, is
	 * sent a second time.
	 */
	public BuySoapEngineResponse buy(int price, String itemId, String data, String cardId, String cvc, String merchant, boolean force) {
		BuySoapEngineResponse sr = new BuySoapEngineResponse();
		
		if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			if (!autoLogin(sr)) {
				return sr;
			}
		}

		sr = buyPart(price, itemId, data, cardId, cvc, merchant, force);
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = buyPart(price, itemId, data, cardId, cvc, merchant, force);
		}
		
		return sr;
	}
	
	
	/**
	 * Bill details are read only on status 1, and they require amount, can_zero,
	 * is_amount_editable, product_name, service_provider_name, total_amount, service_id and ctn to
	 * be present.
	 */
	private BarcodeSoapEngineResponse sendBillByBarcodeInternal(String barcode) {
		SoapObject soapObject = createSoapRequest("billByBarcode");
		soapObject.addProperty("token", mSessionToken);
		soapObject.addProperty("barcode", barcode);	

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		BarcodeSoapEngineResponse sr = new BarcodeSoapEngineResponse();
		HttpTransportSEExtended httpTransport = new HttpTransportSEExtended(mUrl, 40000);

		try {
			httpTransport.call(mUrl, soapEnvelope);
			handleHttpStatus(httpTransport, sr);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {
			SoapObject so = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			sr.connectionStatus = 0;
			if (sr.status == 1) {
				sr.amount = Integer.parseInt(so.getPropertyAsString("amount"));
				sr.canZero = getBooleanProperty(so, "can_zero");
				sr.amountEditable = getBooleanProperty(so, "is_amount_editable");
				sr.productName = so.getPropertyAsString("product_name");
				sr.serviceProviderName = so.getPropertyAsString("service_provider_name");
				sr.totalAmount = Integer.parseInt(so.getPropertyAsString("total_amount"));
				try { // price_vat_percentage may be missing or not a number
					// A missing or non-numeric VAT percentage leaves priceVatPercentage at its
					// previous value instead of failing the parse.
					sr.priceVatPercentage = Integer.parseInt(so.getPropertySafelyAsString("price_vat_percentage"));
				} catch (NumberFormatException e) {
				}
				sr.serviceId = Integer.parseInt(so.getPropertyAsString("service_id"));
				sr.ctn = Integer.parseInt(so.getPropertyAsString("ctn"));
			}
		} catch(SoapFault e) {
			handleException(sr, e);
		}	
		return sr;
	}
	
	/**
	 * In alpha or beta builds against the test environment, the short inputs "0", "1" and "2" are
	 * replaced with fixed barcodes before sending. The input "10" returns a fixed response without
	 * any network call or login. Every other input, and all production use, goes through the
	 * normal guarded path.
	 */
	public BarcodeSoapEngineResponse sendBillByBarcode(String barcode) {
		BarcodeSoapEngineResponse sr;

		if (VersionManager.isAlphaVersion() || VersionManager.isBetaVersion()) {
			if (mTestEnv) {
				if(barcode.equals("0")) {
					barcode = "6110260342661108040000828506";
				}
				else if (barcode.equals("1")) {
					barcode = "6110110831250708010006432644";
				}
				else if (barcode.equals("2")) {
                    barcode = "993209031402400320000014730113";
                }
				else if (barcode.equals("10")) {
					// This fixed response has status 1 and connectionStatus 0, so callers treat it
					// like a successful lookup. Its totalAmount of 1500 differs from its amount of
					// 1000.
					sr = new BarcodeSoapEngineResponse();
					sr.connectionStatus = 0;
					sr.status = 1;
					sr.amount = 1000;
					sr.canZero = false;
					sr.amountEditable = false;
					sr.productName = "Offline test bill 10";
					sr.serviceProviderName = "serviceProviderName";
					sr.totalAmount = 1500;
					sr.priceVatPercentage = 23;
					sr.serviceId = 1;
					sr.ctn = 100;
					return sr;
				}
			}
		}

		sr = new BarcodeSoapEngineResponse();
		
		if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			if (!autoLogin(sr)) {
				return sr;
			}
		}

		sr = sendBillByBarcodeInternal(barcode);
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = sendBillByBarcodeInternal(barcode);
		}
		
		return sr;
	}


	/**
	 * amount is sent as text and transactionsCount as an integer. The reply's provision may be a
	 * single number or a comma-separated list.
	 */
	private GetProvisionSoapEngineResponse sendBillGetProvisionInternal(String amount, String cardId, int transactionsCount) {
		SoapObject soapObject = createSoapRequest("billGetProvision");
		soapObject.addProperty("token", mSessionToken);
		soapObject.addProperty("amount", amount);
		soapObject.addProperty("card_id", cardId);
		soapObject.addProperty("transactionsCount", transactionsCount);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);

		GetProvisionSoapEngineResponse sr = new GetProvisionSoapEngineResponse();
		HttpTransportSEExtended httpTransport = new HttpTransportSEExtended(mUrl, 40000);

		try {
			httpTransport.call(mUrl, soapEnvelope);
			handleHttpStatus(httpTransport, sr);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {
			SoapObject so = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			sr.connectionStatus = 0;
			if (sr.status == 1) {
				String strProvision = so.getPropertyAsString("provision");
				// With no comma the text is parsed whole. Otherwise each piece is added onto
				// sr.provision, so "150,25" adds 175 and "40" sets 40. Spaces or an empty piece,
				// as in "150, 25" or "150,", throw NumberFormatException.
				int indexOfComma = strProvision.indexOf(',');
				if (indexOfComma == -1) {
					sr.provision = Integer.parseInt(strProvision);
				} else {
					String[] ar = strProvision.split(",");
					for (String subStr : ar) {
						sr.provision += Integer.parseInt(subStr);
					}
				}
				// badCard is true only if the service sends the text true.
				sr.badCard = getBooleanProperty(so, "badCard");
			}
		} catch(SoapFault e) {
			handleException(sr, e);
		}	
		return sr;
	}
	
	/**
	 * Guarded like changeLimit, with the same amount, card and count used on each attempt.
	 */
	public GetProvisionSoapEngineResponse sendBillGetProvision(String amount, String cardId, int transactionsCount) {
		GetProvisionSoapEngineResponse sr = new GetProvisionSoapEngineResponse();
		
		if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			if (!autoLogin(sr)) {
				return sr;
			}
		}

		sr = sendBillGetProvisionInternal(amount, cardId, transactionsCount);
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = sendBillGetProvisionInternal(amount, cardId, transactionsCount);
		}
		

		return sr;
	}


	/**
	 * Sends the device token currently held by the engine, which is an empty string when none was
	 * set.
	 */
	private SetDeviceTokenSoapEngineResponse setDeviceTokenPart() {
		SoapObject soapObject = createSoapRequest("setDeviceToken");
		soapObject.addProperty("token", mSessionToken);
		soapObject.addProperty("deviceToken", mDeviceToken);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		
		SetDeviceTokenSoapEngineResponse sr = new SetDeviceTokenSoapEngineResponse();
		HttpTransportSEExtended httpTransport = new HttpTransportSEExtended(mUrl, 40000);
		
		try {
			httpTransport.call(mUrl, soapEnvelope);
			handleHttpStatus(httpTransport, sr);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {			
			SoapObject so = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			sr.connectionStatus = 0;
		} catch(SoapFault e) {
			handleException(sr, e);
		}
		return sr;
	}
	
	/**
	 * Guarded like changeLimit. The token is read from mDeviceToken at send time, so call
	 * setDeviceToken(String) before this method.
	 */
	public SetDeviceTokenSoapEngineResponse setDeviceToken() {
		SetDeviceTokenSoapEngineResponse sr = new SetDeviceTokenSoapEngineResponse();
		
		if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			if (!autoLogin(sr)) {
				return sr;
			}
		}

		sr = setDeviceTokenPart();
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = setDeviceTokenPart();
		}
		
		return sr;
	}
	
	/**
	 * The biller name and the payer's first and last names are always sent. Each address block is
	 * optional and holds only the fields that are non-empty.
	 */
	private BillByIbanSoapEngineResponse sendBillByIbanInternal(
			String iban, String description, int amount,
			String billerName,
			String billerStreet, String billerStreetNumber, String billerApartament, String billerZipCode, String billerCity,
			String payerName, String payerSurname,
			String payerStreet, String payerStreetNumber, String payerApartament, String payerZipCode, String payerCity) {
		
		SoapObject soapObject = createSoapRequest("billByIBAN");
		soapObject.addProperty("token", mSessionToken);
		soapObject.addProperty("iban", iban);
		soapObject.addProperty("description", description);
		soapObject.addProperty("amount", amount);
		
		SoapObject billerData = new SoapObject(namespace, "billerData");
		billerData.addProperty("name", billerName);
		// An address element is created only when at least one of the five biller fields is
		// non-empty. For example, only billerCity = "Krakow" produces an address holding only
		// city.
		if (!TextUtils.isEmpty(billerStreet) || !TextUtils.isEmpty(billerStreetNumber) || !TextUtils.isEmpty(billerApartament)
				|| !TextUtils.isEmpty(billerZipCode) || !TextUtils.isEmpty(billerCity)) {
			SoapObject billerAddress = new SoapObject(namespace, "address");
			if (!TextUtils.isEmpty(billerStreet)) {
				billerAddress.addProperty("street", billerStreet);
			}
			if (!TextUtils.isEmpty(billerStreetNumber)) {
				billerAddress.addProperty("number", billerStreetNumber);
			}
			if (!TextUtils.isEmpty(billerApartament)) {
				billerAddress.addProperty("apartment", billerApartament);
			}
			if (!TextUtils.isEmpty(billerZipCode)) {
				billerAddress.addProperty("zipcode", billerZipCode);
			}
			if (!TextUtils.isEmpty(billerCity)) {
				billerAddress.addProperty("city", billerCity);
			}
			billerData.addSoapObject(billerAddress);
		}
		soapObject.addSoapObject(billerData);

		SoapObject clientData = new SoapObject(namespace, "clientData");
		clientData.addProperty("first_name", payerName);
		clientData.addProperty("last_name", payerSurname);
		// The payer address follows the same rule as the biller address and is added under
		// clientData rather than billerData.
		if (!TextUtils.isEmpty(payerStreet) || !TextUtils.isEmpty(payerStreetNumber) || !TextUtils.isEmpty(payerApartament)
				|| !TextUtils.isEmpty(payerZipCode) || !TextUtils.isEmpty(payerCity)) {
			SoapObject payerAddress = new SoapObject(namespace, "address");
			if (!TextUtils.isEmpty(payerStreet)) {
				payerAddress.addProperty("street", payerStreet);
			}
			if (!TextUtils.isEmpty(payerStreetNumber)) {
				payerAddress.addProperty("number", payerStreetNumber);
			}
			if (!TextUtils.isEmpty(payerApartament)) {
				payerAddress.addProperty("apartment", payerApartament);
			}
			if (!TextUtils.isEmpty(payerZipCode)) {
				payerAddress.addProperty("zipcode", payerZipCode);
			}
			if (!TextUtils.isEmpty(payerCity)) {
				payerAddress.addProperty("city", payerCity);
			}
			clientData.addSoapObject(payerAddress);
		}
		soapObject.addSoapObject(clientData);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);

		BillByIbanSoapEngineResponse sr = new BillByIbanSoapEngineResponse();
		HttpTransportSEExtended httpTransport = new HttpTransportSEExtended(mUrl, 40000);

		try {
			httpTransport.call(mUrl, soapEnvelope);
			handleHttpStatus(httpTransport, sr);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {
			SoapObject so = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			sr.connectionStatus = 0;
			if (sr.status == 1) {
				// ctn is read only on success. A missing or non-numeric ctn in a status 1 reply
				// throws an exception that is not caught here.
				sr.ctn = Integer.parseInt(so.getPropertyAsString("ctn"));
			}
		} catch(SoapFault e) {
			handleException(sr, e);
		}	
		return sr;
	}

	/**
	 * Guarded like changeLimit. All sixteen arguments are passed unchanged to both attempts.
	 */
	public BillByIbanSoapEngineResponse sendBillByIban(
			String iban, String description, int amount,
			String billerName,
			String billerStreet, String billerStreetNumber, String billerApartament, String billerZipCode, String billerCity,
			String payerName, String payerSurname,
			String payerStreet, String payerStreetNumber, String payerApartament, String payerZipCode, String payerCity) {

		BillByIbanSoapEngineResponse sr = new BillByIbanSoapEngineResponse();
		
		if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			if (!autoLogin(sr)) {
				return sr;
			}
		}

		sr = sendBillByIbanInternal(iban, description, amount,
				billerName,
				billerStreet, billerStreetNumber, billerApartament, billerZipCode, billerCity,
				payerName, payerSurname,
				payerStreet, payerStreetNumber, payerApartament, payerZipCode, payerCity);
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = sendBillByIbanInternal(iban, description, amount,
				billerName,
				billerStreet, billerStreetNumber, billerApartament, billerZipCode, billerCity,
				payerName, payerSurname,
				payerStreet, payerStreetNumber, payerApartament, payerZipCode, payerCity);
		}
		

		return sr;
		
	}
	
	/**
	 * A new SoapEngineCards is created for each call and given this engine. freezeMoney below does
	 * the same.
	 */
	public CardsAuthorizeSoapEngineResponse authorizeCard(String code, String cardId, String pin) {
		return new SoapEngineCards().authorizeCard(code, cardId, pin, this);
	}
	
	public CardsFreezeMoneySoapEngineResponse freezeMoney(String cardID, String cvc, boolean force) {
		return new SoapEngineCards().freezeMoney(cardID, cvc, force, this);
	}	
	/**
	 * Only the status is read from the reply. The plain transport means no HTTP status is
	 * recorded.
	 */
	private BillCheckIbanSoapEngineResponse sendBillCheckIbanInternal(String iban) {
		SoapObject soapObject = createSoapRequest("billCheckIban");
		soapObject.addProperty("token", mSessionToken);
		soapObject.addProperty("iban", iban);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		
		BillCheckIbanSoapEngineResponse sr = new BillCheckIbanSoapEngineResponse();
		HttpTransportSE httpTransport = new HttpTransportSE(mUrl, 40000);
		
		try {
			httpTransport.call(mUrl, soapEnvelope);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {			
			SoapObject so = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			sr.connectionStatus = 0;
		} catch(SoapFault e) {
			handleException(sr, e);
		}
		return sr;
	}
	
	/**
	 * Guarded like changeLimit, with one repeat on status 5.
	 */
	public BillCheckIbanSoapEngineResponse sendBillCheckIban(String iban) {
		BillCheckIbanSoapEngineResponse sr = new BillCheckIbanSoapEngineResponse();
		
		if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			if (!autoLogin(sr)) {
				return sr;
			}
		}

		sr = sendBillCheckIbanInternal(iban);
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = sendBillCheckIbanInternal(iban);
		}
		
		return sr;
	}
	
	/**
	 * On status 1 the reply's transaction id, amount, security code settings and its own
	 * sessionToken are copied into the response. That token is stored only in the response and
	 * does not replace mSessionToken.
	 */
	private CallpayInitializePaymentSoapEngineResponse sendCallpayPaymentInitializeInternal(String productCode) {
		SoapObject soapObject = createSoapRequest("callPayInitializePayment");
		soapObject.addProperty("token", mSessionToken);
		soapObject.addProperty("productCode", productCode);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		CallpayInitializePaymentSoapEngineResponse sr = new CallpayInitializePaymentSoapEngineResponse();
		HttpTransportSE httpTransport = new HttpTransportSE(mUrl, 40000);

		try {
			httpTransport.call(mUrl, soapEnvelope);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {
			SoapObject soBody = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(soBody.getPropertyAsString("status"));
			sr.connectionStatus = 0;
			if (sr.status == 1) {
				sr.setTransactionId(soBody.getPropertyAsString("transactionId"));
				sr.setAmount(Integer.parseInt(soBody.getPropertyAsString("amount")));
				sr.setSecurityCodeType(soBody.getPropertyAsString("securityCodeType"));
				sr.setSecurityCodeValueType(soBody.getPropertyAsString("securityCodeValueType"));
				sr.setSecurityCodeValueLength(Integer.parseInt(soBody.getPropertyAsString("securityCodeValueLength")));
				sr.setSessionToken(soBody.getPropertyAsString("sessionToken"));
			}	
		} catch(SoapFault e) {
			handleException(sr, e);
		}	
		return sr;
	}
	
	/**
	 * Guarded like changeLimit, with the same product code sent on each attempt.
	 */
	public CallpayInitializePaymentSoapEngineResponse sendCallpayPaymentInitialize(String productCode) {
		CallpayInitializePaymentSoapEngineResponse sr = new CallpayInitializePaymentSoapEngineResponse();
		
		if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			if (!autoLogin(sr)) {
				return sr;
			}
		}

		sr = sendCallpayPaymentInitializeInternal(productCode);
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = sendCallpayPaymentInitializeInternal(productCode);
		}
		

		return sr;
	}
	
	/**
	 * The cart always holds exactly one item, named 0, with the description, quantity and per-unit
	 * amount given. The currency comes from mCurrency.
	 */
	private MasterPassInitializePaymentSoapEngineResponse sendMasterpassInitializePaymentInternal(String description, int quantity, int unitAmount, String imageUrl) {
		SoapObject soapObject = createSoapRequest("masterpassInitializePayment");
		soapObject.addProperty("token", mSessionToken);
		
		SoapObject data = new SoapObject(namespace, "data");
		data.addProperty("currency", mCurrency);
		
		SoapObject shoppingCart = new SoapObject(namespace, "shopping_cart");
		SoapObject items = new SoapObject(namespace, "items");
		SoapObject singleItem = new SoapObject(namespace, Integer.toString(0));
		singleItem.addProperty("description", description);
		singleItem.addProperty("quantity", quantity);
		singleItem.addProperty("amount", unitAmount);
		items.addSoapObject(singleItem);
		shoppingCart.addSoapObject(items);
		data.addSoapObject(shoppingCart);
		
		soapObject.addSoapObject(data);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		
		MasterPassInitializePaymentSoapEngineResponse sr = new MasterPassInitializePaymentSoapEngineResponse();
		HttpTransportSE httpTransport = new HttpTransportSE(mUrl, 40000);
		
		try {
			httpTransport.call(mUrl, soapEnvelope);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {
			SoapObject so = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			sr.connectionStatus = 0;
			// These two fields are read only on success.
			if (sr.status == 1) {
				sr.setAuthorizationUrl(so.getPropertyAsString("authorization_url"));
				sr.setCardId(so.getPropertyAsString("card_id"));
			}
		} catch(SoapFault e) {
			handleException(sr, e);
		}	
		return sr;
	}
	
	/**
	 * Guarded like changeLimit, with the same cart values sent on each attempt.
	 */
	public MasterPassInitializePaymentSoapEngineResponse sendMasterpassInitializePayment(String description, int quantity, int unitAmount, String imageUrl) {
		MasterPassInitializePaymentSoapEngineResponse sr = new MasterPassInitializePaymentSoapEngineResponse();
		
		if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			if (!autoLogin(sr)) {
				return sr;
			}
		}

		sr = sendMasterpassInitializePaymentInternal(description, quantity, unitAmount, imageUrl);
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = sendMasterpassInitializePaymentInternal(description, quantity, unitAmount, imageUrl);
		}
		
		return sr;
	}
	/**
	 * GetPendingTransactions function send part
	 * @return GetPendingTransactionsSoapEngineResponse object
	 */
	private GetPendingTransactionsSoapEngineResponse getPendingTransactionsPart() {

		// The reply body is read directly from bodyIn rather than through
		// getSoapObjectFromEnvelope. Every exception raised while parsing is caught below, so a
		// reply that cannot be parsed returns a response whose connectionStatus was not set to 0.
		SoapObject soapObject = createSoapRequest("getPendingTransactions");
		soapObject.addProperty("token", mSessionToken);		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);

		GetPendingTransactionsSoapEngineResponse sr = new GetPendingTransactionsSoapEngineResponse();
		HttpTransportSE httpTransport = new HttpTransportSE(mUrl, 40000);

		try {
			httpTransport.call(mUrl, soapEnvelope);
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}
		
		try {
			SoapObject so = (SoapObject)soapEnvelope.bodyIn;
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
		
			if (sr.status == 1) {
				SoapObject transactions = (SoapObject)so.getProperty("transactions");
				int jMax = transactions.getPropertyCount();
				// Each child of transactions becomes one PendingTransaction in reply order, with
				// cardId always "1".
				for (int j=0; j<jMax; j++) {
					SoapObject transaction = (SoapObject)transactions.getProperty(j);
					PendingTransaction t = new PendingTransaction();

					t.id = transaction.getPropertyAsString("id");
					t.cardId=  "1";
					t.amount = Integer.parseInt(transaction.getPropertyAsString("amount"));
					t.status = Integer.parseInt(transaction.getPropertyAsString("status"));
					t.transactionId = transaction.getPropertyAsString("transaction_id");
					t.created = transaction.getPropertyAsString("created");
					t.desc = transaction.getPropertyAsString("description");
					t.channel = transaction.getPropertyAsString("channel");
					t.currency = transaction.getPropertyAsString("currency");
					try
					{
						// acceptable_card_types arrives as JSON array text. If it is missing or
						// not valid JSON, the error is printed and cardTypes stays unset while the
						// rest of the transaction is kept.
						t.cardTypes=new JSONArray(transaction.getPropertyAsString("acceptable_card_types"));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					sr.alPendingTransactions.add(t);
				}
			}
			Log.e("Soap function",""+sr.alPendingTransactions.size()+" ");
			sr.connectionStatus = 0;
		} catch(Exception e) {
				e.printStackTrace();
		}
		return sr;
	}

	/**
	 * Unlike the operations above, there is no stale-token login before the first request. An
	 * expired session is handled only through the status 5 re-login and one repeat.
	 */
	public GetPendingTransactionsSoapEngineResponse getPendingTransactions() {
		Log.e("Soap function2"," start");

		GetPendingTransactionsSoapEngineResponse sr = new GetPendingTransactionsSoapEngineResponse();
		
		sr = getPendingTransactionsPart();
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = getPendingTransactionsPart();
		}
		
		Log.e("Soap function2",""+sr.alPendingTransactions.size()+" ");
		return sr;
	}
	
	/**
	 * AcceptPendingTransaction function send part
	 * @param paymentId
	 * @param cvc
	 * @param shippingId - optional
	 * @param cardId - optional
	 * @return AcceptPendingTransactionSoapEngineResponse object
	 */
	private AcceptPendingTransactionSoapEngineResponse acceptPendingTransactionPart(String paymentId, String cvc,
			String shippingId, String cardId) {
		// shipping_id and card_id are added only when non-null, so passing null omits them from
		// the request instead of sending empty values.
		SoapObject soapObject = createSoapRequest("acceptPendingTransaction");
		soapObject.addProperty("token", mSessionToken);
		soapObject.addProperty("payment_id", paymentId);
		soapObject.addProperty("cvc2", cvc);
		if (shippingId != null) {
			soapObject.addProperty("shipping_id", shippingId);
		}
		if (cardId != null) {
			soapObject.addProperty("card_id", cardId);
		}

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);

		AcceptPendingTransactionSoapEngineResponse sr = new AcceptPendingTransactionSoapEngineResponse();
		HttpTransportSE httpTransport = new HttpTransportSE(mUrl, 40000);

		// The call and the parsing share one try block. Any failure returns sr with
		// connectionStatus never set to 0; a SOAP fault's message goes to errorMsg.
		try {
			httpTransport.call(mUrl, soapEnvelope);
			SoapObject body = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(body.getPropertyAsString("status"));
			sr.connectionStatus = 0;
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}

		
		return sr;
	}
	
	/**
	 * No stale-token check comes first. The request goes out with the current token, and only a
	 * status 5 reply triggers a login and one repeat with the same arguments.
	 */
	public AcceptPendingTransactionSoapEngineResponse acceptPendingTransaction(String paymentId, String cvc,
		String shippingId, String cardId) 
	{
		Log.logCurrentMethodName(TAG);
		AcceptPendingTransactionSoapEngineResponse sr = new AcceptPendingTransactionSoapEngineResponse();

		sr = acceptPendingTransactionPart(paymentId, cvc, shippingId, cardId);
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = acceptPendingTransactionPart(paymentId, cvc, shippingId, cardId);
		}
		
		return sr;
	}
	
	/**
	 * CancelPendingTransaction function send part
	 * @param paymentId
	 * @return CancelPendingTransactionSoapEngineResponse object
	 */
	private CancelPendingTransactionSoapEngineResponse cancelPendingTransactionPart(String paymentId) {
		// The payment id is sent under the key paymentId here, while acceptPendingTransaction uses
		// payment_id.
		SoapObject soapObject = createSoapRequest("cancelPendingTransaction");
		soapObject.addProperty("token", mSessionToken);
		soapObject.addProperty("paymentId", paymentId);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		
		CancelPendingTransactionSoapEngineResponse sr = new CancelPendingTransactionSoapEngineResponse();
		HttpTransportSE httpTransport = new HttpTransportSE(mUrl, 40000);
		
		try {
			httpTransport.call(mUrl, soapEnvelope);
			SoapObject body = getSoapObjectFromEnvelope(soapEnvelope);
			sr.status = Integer.parseInt(body.getPropertyAsString("status"));
			sr.connectionStatus = 0;
		} catch(Exception e) {
			handleException(sr, e);
			return sr;
		}

		
		return sr;
	}
	
	/**
	 * Like acceptPendingTransaction, this relies only on the status 5 re-login to renew an expired
	 * session.
	 */
	public CancelPendingTransactionSoapEngineResponse cancelPendingTransaction(String paymentId) {
		Log.logCurrentMethodName(TAG);
		CancelPendingTransactionSoapEngineResponse sr = new CancelPendingTransactionSoapEngineResponse();

		sr = cancelPendingTransactionPart(paymentId);
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = cancelPendingTransactionPart(paymentId);
		}
		
		return sr;
	}
	
	/**
	 * ShippingsList function send part
	 * @return ShippingsListSoapEngineResponse object
	 */
	private ShippingsListSoapEngineResponse shippingsListPart() {
		// A transport failure returns at once without handleException, so errorMsg is not filled
		// even for a SOAP fault.
		SoapObject soapObject = createSoapRequest("shippingsList");
		soapObject.addProperty("token", mSessionToken);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		
		ShippingsListSoapEngineResponse sr = new ShippingsListSoapEngineResponse();
		HttpTransportSE httpTransport = new HttpTransportSE(mUrl, 40000);
		
		try {
			httpTransport.call(mUrl, soapEnvelope);
		} catch(Exception e) {
			return sr;
		}
		
		try {
			SoapObject so = (SoapObject)soapEnvelope.bodyIn;
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			 if (sr.status == 1) {
					// Each child of addresses becomes one Address in reply order. Each field must
					// be present, or the exception is caught below and connectionStatus stays
					// unset.
					SoapObject addresses = (SoapObject)so.getProperty("addresses");
					int jMax = addresses.getPropertyCount();
					for (int j=0; j<jMax; j++) {
						SoapObject s = (SoapObject)addresses.getProperty(j);
						Address a = new Address();
						a.setId(s.getPropertyAsString("id"));
						Log.e("SHIPPING ID",s.getPropertyAsString("id"));
						a.setStreet(s.getPropertyAsString("street"));
						a.setNumber(s.getPropertyAsString("number"));
						a.setApartment(s.getPropertyAsString("apartment"));
						a.setCity(s.getPropertyAsString("city"));
						Log.e("SHIPPING CITY"," "+s.getPropertyAsString("city"));
						a.setZipcode(s.getPropertyAsString("zipcode"));
						a.setCountryCode(s.getPropertyAsString("countryCode"));
						a.setCountrySubvision(s.getPropertyAsString("countrySubdivision"));
						sr.alAddresses.add(a);
					}
			 }
			sr.connectionStatus = 0;
		} catch(Exception e) {
				e.printStackTrace();
		}
		return sr;
	}
	
	/**
	 * No stale-token check. The first request uses the current token, and status 5 leads to one
	 * re-login and a repeat.
	 */
	public ShippingsListSoapEngineResponse shippingsList() {
		ShippingsListSoapEngineResponse sr = new ShippingsListSoapEngineResponse();

		sr = shippingsListPart();
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = shippingsListPart();
		}
		
		return sr;
	}
	
	/**
	 * PartnersShowcase function send part
	 * @return ShippingsListSoapEngineResponse object
	 */
	private ShippingsListSoapEngineResponse getPartnersShowcasePart() {
		// Reuses ShippingsListSoapEngineResponse and reads the reply's addresses element into
		// Address objects, exactly as shippingsListPart does, only for the getPartnersShowcase
		// operation.
		SoapObject soapObject = createSoapRequest("getPartnersShowcase");
		soapObject.addProperty("token", mSessionToken);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		
		ShippingsListSoapEngineResponse sr = new ShippingsListSoapEngineResponse();
		HttpTransportSE httpTransport = new HttpTransportSE(mUrl, 40000);
		
		try {
			httpTransport.call(mUrl, soapEnvelope);
	
		} catch(Exception e) {
			return sr;
		}
		
		try {
			SoapObject so = (SoapObject)soapEnvelope.bodyIn;
			sr.status = Integer.parseInt(so.getPropertyAsString("status"));
			 if (sr.status == 1) {
					SoapObject addresses = (SoapObject)so.getProperty("addresses");
					int jMax = addresses.getPropertyCount();
					for (int j=0; j<jMax; j++) {
						SoapObject s = (SoapObject)addresses.getProperty(j);
						Address a = new Address();
						a.setId(s.getPropertyAsString("id"));
						Log.e("SHIPPING ID",s.getPropertyAsString("id"));
						a.setStreet(s.getPropertyAsString("street"));
						a.setNumber(s.getPropertyAsString("number"));
						a.setApartment(s.getPropertyAsString("apartment"));
						a.setCity(s.getPropertyAsString("city"));
						Log.e("SHIPPING CITY"," "+s.getPropertyAsString("city"));
						a.setZipcode(s.getPropertyAsString("zipcode"));
						a.setCountryCode(s.getPropertyAsString("countryCode"));
						a.setCountrySubvision(s.getPropertyAsString("countrySubdivision"));
						sr.alAddresses.add(a);
					}
			 }
			sr.connectionStatus = 0;
		} catch(Exception e) {
				e.printStackTrace();
		}
		return sr;
	}
	/**
	 * Same flow as shippingsList: no stale-token check first, and one re-login and repeat on
	 * status 5.
	 */
	public ShippingsListSoapEngineResponse getPartnersShowcase() {
		ShippingsListSoapEngineResponse sr = new ShippingsListSoapEngineResponse();

		sr = getPartnersShowcasePart();
		if (sr.connectionStatus == 1) {
			return sr;
		}
		if (sr.status == 5) {
			if (!autoLogin(sr)) {
				return sr;
			}
			sr = getPartnersShowcasePart();
		}
		
		return sr;
	}

	/**
	 * Each wallet call creates a new SoapEngineWallet and gives it this engine. The five wallet
	 * methods that follow work the same way.
	 */
	public WalletDocumentAddSoapEngineResponse walletDocumentAdd(Document newDocument) {
		return new SoapEngineWallet().walletDocumentAdd(newDocument, this);
	}
	
	public WalletDocumentsListSoapEngineResponse walletDocumentsList() {
		return new SoapEngineWallet().walletDocumentsList(this);
	}
	
	public WalletReceiptAddSoapEngineResponse walletReceiptAdd(Receipt newReceipt) {
		return new SoapEngineWallet().walletReceiptAdd(newReceipt, this);
	}
	
	public WalletReceiptsListSoapEngineResponse walletReceiptsList() {
		return new SoapEngineWallet().walletReceiptsList(this);
	}

	public WalletReceiptRemoveSoapEngineResponse receiptRemove(String receiptId) {
		return new SoapEngineWallet().receiptRemove(receiptId, this);
	}

	public WalletDocumentRemoveSoapEngineResponse documentRemove(String documentId) {
		return new SoapEngineWallet().documentRemove(documentId, this);
	}
	
	
	
	public String getPhone() {
		return mPhone;
	}
	
	public String getSmsToken() {
		return mSmsToken;
	}
	
	public String getDeviceToken() {
		return mDeviceToken;
	}
	
	/**
	 * Together with setTokenLastUsageTime this lets the login time be saved and restored outside
	 * the engine. Restoring a time older than TOKEN_EXPIRATION_TIME, or 0, makes the next guarded
	 * call log in first.
	 */
	public long getTokenLastUsageTime() {
		return mTokenLastUsageTime;
	}

	public void setTokenLastUsageTime(long tokenLastUsageTime) {
		mTokenLastUsageTime = tokenLastUsageTime;
	}
	
	public static int getTokenExpirationTime() {
		return TOKEN_EXPIRATION_TIME;
	}
	
	/**
	 * These getters return values fixed by the constructor: namespace, URL, partner id, merchant,
	 * environment flag and access type. None of them change after construction.
	 */
	public String getNamespace() {
		return namespace;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public String getPartnerId() {
		return mPartnerId;
	}

	public String getMerchant() {
		return mMerchant;
	}
	
	public boolean isTestEnv() {
		return mTestEnv;
	}
	
	public ACCESS getAccess() {
		return mAccess;
	}
	
}
