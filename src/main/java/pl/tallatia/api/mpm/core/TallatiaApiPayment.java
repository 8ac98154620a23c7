/*
 * Entry point for a host app that wants to start a payment. The constructor saves the context and
 * names, stores the callback interface and test flag in static fields shared across the library,
 * and initializes the SOAP engine. The engine gets the partner id, the merchant, and the host
 * app's label and version. getInitializePaymentIntent then builds the Intent that opens the login
 * screen with the amount, item id and merchant. An instance must therefore exist before an intent
 * is requested.
 */
package pl.tallatia.api.mpm.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import pl.tallatia.api.mpm.ui.activity.TallatiaApiLoginActivity;
import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.api.mpm.util.TallatiaApiPaymentInterface;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.soap.engine.TallatiaApiEngine;

public class TallatiaApiPayment {

	/**
	 * Extra keys under which the payment Intent carries its values.
	 */
	public static final String UPAIDAPI_INTENT_EXTRA_AMOUNT = "upaidapi_intent_extra_amount";
	public static final String UPAIDAPI_INTENT_EXTRA_MERCHANT = "upaidapi_intent_extra_merchant";
	public static final String UPAIDAPI_INTENT_EXTRA_ITEM_ID = "upaidapi_intent_extra_item_id";
	public static final String UPAIDAPI_INTENT_EXTRA_CARD_ID = "upaidapi_intent_extra_card_id";
	
	public static final int UPAIDAPI_REQUEST_CODE_PAY = 2001;
	public static final int UPAIDAPI_REQUEST_CODE_CARD_LIST = 2002;
	public static final int UPAIDAPI_REQUEST_CODE_CARD_ADD = 2003;
	public static final int UPAIDAPI_REQUEST_CODE_CARD_AUTH = 2004;

	public static final int UPAIDAPI_RESULT_CODE_LOGOUT = 2010;
	public static final int UPAIDAPI_RESULT_CODE_PAYMENT_OK = 2011;

	/**
	 * These fields are static, so each new instance overwrites the test flag and callback set by
	 * the one before.
	 */
	public static boolean TEST_ENV = false;
	public static TallatiaApiPaymentInterface apiPaymentInterface = null;

	private String merchantName;
	private Context context;
	private String partnerName;

	public TallatiaApiPayment(Context context, boolean test, int partnerId, String partnerName, String merchantName,
			TallatiaApiPaymentInterface paymentInterface) {

		this.context = context;
		this.partnerName = partnerName;
		this.merchantName = merchantName;
		TallatiaApiPayment.apiPaymentInterface = paymentInterface;
		TEST_ENV = test;

		SimpleLog.d("test env values " + test);
		// Passes the application context, so the engine keeps that context rather than the one
		// given to this constructor.
		TallatiaApiEngine.initializeTallatiaSoapEngine(context.getApplicationContext(), test, SoapEngine.ACCESS.SDK,
				"Android", String.valueOf(partnerId), merchantName, getApplicationName(), getApplicationVersion());
	}

	/**
	 * The caller must start the returned Intent; nothing is sent from here.
	 */
	public Intent getInitializePaymentIntent(String itemId, int amount) {
		 Intent intent = new Intent(context, TallatiaApiLoginActivity.class);
		
		 intent.putExtra(UPAIDAPI_INTENT_EXTRA_AMOUNT, amount);
		 intent.putExtra(UPAIDAPI_INTENT_EXTRA_ITEM_ID, itemId);
		 intent.putExtra(UPAIDAPI_INTENT_EXTRA_MERCHANT, merchantName);
		
		 return intent;
	}

	private String getApplicationVersion() {
		// Falls back to "UnknownVersion" only when the package lookup throws.
		String version = "UnknownVersion";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	private String getApplicationName() {
		String applicationName;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context
					.getApplicationInfo().packageName, 0);
			applicationName = packageManager.getApplicationLabel(applicationInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// For example, a partner named Shop gives "ShopApplication".
			applicationName = partnerName + "Application";
		}
		return applicationName;
	}

}
