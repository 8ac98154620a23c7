/*
 * Runs the phone-number sign-in step that comes before a payment. The user enters a phone number,
 * and a check request decides between the SMS-code dialog and account creation; a login request
 * with the code follows, and a successful login fetches the card list before payment opens. Each
 * network task reports through one of the three listener fields, whose start and end callbacks
 * toggle mAsyncTaskWorking and the progress indicators. Phone and SMS token are kept in
 * StandardPrefs, so a returning user with a matching number skips the check and logs in directly.
 * Amount, item id and merchant come from the host intent and are forwarded unchanged to the
 * payment screen, whose OK result is passed back to the host before it finishes.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardAddActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCreateAccountActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiMcmActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiPaymentActivity;
import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.api.prefs.StandardPrefs;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.ui.widget.ProgressButton;
import pl.tallatia.api.util.HoloDialog;
import pl.tallatia.api.util.TallaTiaPhoneNumberUtils;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.euroflorist.R;
import pl.tallatia.soap.data.SoapLoginData;
import pl.tallatia.soap.listener.SoapCardsListListener;
import pl.tallatia.soap.listener.SoapCheckListener;
import pl.tallatia.soap.listener.SoapLoginListener;
import pl.tallatia.soap.task.SoapCardsListTask;
import pl.tallatia.soap.task.SoapCheckTask;
import pl.tallatia.soap.task.SoapLoginTask;
import pl.tallatia.util.io.http.HttpEngine;

@SuppressWarnings("deprecation")
public class TallatiaApiLoginFragment extends SherlockFragment {
	
	private static final String		TAG								= TallatiaApiLoginFragment.class.getSimpleName();

	private EditText				mEditTextPhone;
	private TextView				mTextViewSeeMore;
	private ProgressButton			mProgressButtonNext;

	/**
	 * Copied from the host activity's intent in getIntentExtra. The amount defaults to 0 when its
	 * extra is absent, while the two strings stay null.
	 */
	private int						mExtraAmount;
	private String					mExtraItemId;
	private String					mExtraMerchant;

	private StandardPrefs			mPrefs;

	/**
	 * True between a task's onTaskStart and onTaskEnd. While it is set, the click listener and the
	 * next menu item do nothing, which keeps a second request from starting over a running one.
	 */
	private boolean					mAsyncTaskWorking;

	/**
	 * Sms auth token
	 */
	private String					mSmsToken;

	/**
	 * Phone number from EditText
	 */
	private String					mPhone;

	/**
	 * The request in flight, cancelled in onDestroy so that no callback reaches a screen that has
	 * gone.
	 */
	private AsyncTask<?, ?, ?>		mTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.upaidapi_fragment_login, null);
		setHasOptionsMenu(true);
		mEditTextPhone = (EditText) root.findViewById(R.id.upaidapi_fragment_login_edittext_phone);
		mTextViewSeeMore = (TextView) root.findViewById(R.id.upaidapi_fragment_login_textview_see_more);
		mTextViewSeeMore.setOnClickListener(mLoginListener);
		mProgressButtonNext = (ProgressButton) root.findViewById(R.id.upaidapi_fragment_login_progressbutton_next);
		mProgressButtonNext.setOnClickListener(mLoginListener);
		mPrefs = new StandardPrefs(getActivity().getApplicationContext());
		// An empty stored phone means nothing was saved. Otherwise the number is shown in its
		// spaced form, and startCheckOrLogin normalises the text again before using it.
		if (!mPrefs.getPhone().equals("")) {
			mEditTextPhone.setText(TallaTiaPhoneNumberUtils.getSixDigitWithSpacesNumber(mPrefs.getPhone()));
		}
		// Copied only when present, so for a first-time user mSmsToken stays null until the code
		// dialog fills it.
		if (mPrefs.getSmsToken() != null) {
			mSmsToken = mPrefs.getSmsToken();
		}
		// Read here so the extras are in place before any click can reach startPaymentActivity.
		getIntentExtra();
		return root;
	}

	private void getIntentExtra() {
		mExtraAmount = getActivity().getIntent().getIntExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_AMOUNT, 0);
		mExtraItemId = getActivity().getIntent().getStringExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_ITEM_ID);
		mExtraMerchant = getActivity().getIntent().getStringExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_MERCHANT);
	}

	//
	// OnClickListeners
	//

	private View.OnClickListener	mLoginListener	= new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													// Taps are ignored entirely while a task is running,
													// including the link that only opens another screen.
													if (!mAsyncTaskWorking){
													if (view == mTextViewSeeMore) {
														startActivity(new Intent(getActivity(), TallatiaApiMcmActivity.class));

													} else if (view == mProgressButtonNext) {
														// The Next button and the next menu item both end up
														// here, so both follow the same check-or-login
														// decision.
														startCheckOrLogin();
													}
													}
												}
											};

	//
	// Soap Listeners
	//

	/**
	 * Listener for CheckTask
	 */
	public SoapCheckListener mSoapCheckListener = new SoapCheckListener() {

													@Override
													public void onTaskStart() {
														mAsyncTaskWorking = true;
														// The same three steps appear in every listener's
														// onTaskStart, and onTaskEnd reverses them.
														mProgressButtonNext.showProgress();
														getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
													}

													@Override
													public void onStatusUserExists() {
														Toast.makeText(getActivity(), R.string.resp_check_user_exists, Toast.LENGTH_LONG).show();
														// An existing account signs in with a code, so the
														// code dialog opens. Passing false gives it a plain
														// cancel button rather than a resend button.
														buildLoginTokenDialog(false);
													}

													@Override
													public void onStatusUserNotExists() {
														// An unknown number opens account creation instead
														// of the code dialog.
														startActivityForResult(new Intent(getActivity(), TallatiaApiCreateAccountActivity.class),
																1005);
													}

													@Override
													public void onStatusInvalidPartnerId() {
														Toast.makeText(getActivity(), R.string.resp_check_invalid_partner_id, Toast.LENGTH_LONG)
																.show();

													}

													@Override
													public void onStatusPlatformDenied() {
														Toast.makeText(getActivity(), R.string.resp_check_platform_denied, Toast.LENGTH_LONG)
																.show();
													}

													@Override
													public void onStatusAppDeprecated() {
														Toast.makeText(getActivity(), R.string.resp_check_app_deprecated, Toast.LENGTH_LONG)
																.show();
													}

													@Override
													public void onUnexpectedError() {
														Toast.makeText(getActivity(), R.string.resp_check_unexpected_error, Toast.LENGTH_LONG)
																.show();
													}

													@Override
													public void onTaskEnd() {
														mAsyncTaskWorking = false;
														mProgressButtonNext.hideProgress();
														getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
													}

												};

	/**
	 * Listener for LoginTask
	 */
	public SoapLoginListener	mSoapLoginListener	= new SoapLoginListener() {

														@Override
														public void onTaskStart() {
															SimpleLog.d("login start");
															mProgressButtonNext.showProgress();
															mAsyncTaskWorking = true;
															getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
														}

														@Override
														public void onStatusOk() {
															// Phone and code are stored only after the server
															// accepts them, so the next startCheckOrLogin with
															// the same number can go straight to login.
															mPrefs.setPhone(mPhone);
															mPrefs.setSmsToken(mSmsToken);
															// Login alone does not open payment; the card list
															// decides whether the user must add a card first.
															SoapCardsListTask soapCardsListTask = new SoapCardsListTask(mCardsListListener);
															mTask = soapCardsListTask.execute();
														}

														@Override
														public void onStatusInvalidCode() {
															// A rejected code reopens the dialog with true,
															// which turns the negative button into a resend that
															// repeats the check request.
															buildLoginTokenDialog(true);
														}

														@Override
														public void onStatusAccountSuspended() {
															Toast.makeText(getActivity(), R.string.resp_login_account_suspended,
																	Toast.LENGTH_LONG).show();
														}

														@Override
														public void onStatusNoUserWithSuchPhone() {
															Toast.makeText(getActivity(), R.string.resp_login_no_user_with_such_phone,
																	Toast.LENGTH_LONG).show();
														}

														@Override
														public void onStatusMobileAccesDisabled() {
															Toast.makeText(getActivity(), R.string.resp_login_mobile_acces_disabled,
																	Toast.LENGTH_LONG).show();

														}

														@Override
														public void onStatusInvalidPartnerId() {
															Toast.makeText(getActivity(), R.string.resp_login_invalid_partner_id,
																	Toast.LENGTH_LONG).show();
														}

														@Override
														public void onStatusPlatformDenied() {
															Toast.makeText(getActivity(), R.string.resp_login_platform_denied,
																	Toast.LENGTH_LONG).show();
														}

														@Override
														public void onStatusAppDeprecated() {
															Toast.makeText(getActivity(), R.string.resp_login_app_deprecated,
																	Toast.LENGTH_LONG).show();
														}

														@Override
														public void onUnexpectedError() {
															Toast.makeText(getActivity(), R.string.resp_login_unexpected_error,
																	Toast.LENGTH_LONG).show();
														}

														@Override
														public void onTaskEnd() {
															mProgressButtonNext.hideProgress();
															mAsyncTaskWorking = false;
															getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
														}
													};

	public SoapCardsListListener	mCardsListListener	= new SoapCardsListListener() {

															@Override
															public void onUnexpectedError() {}

															@Override
															public void onTaskStart() {
																mProgressButtonNext.showProgress();
																mAsyncTaskWorking = true;
																getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
															}

															@Override
															public void onTaskEnd() {
																mProgressButtonNext.hideProgress();
																mAsyncTaskWorking = false;
																getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
															}

															@Override
															public void onStatusSessionExpired() {
																Toast.makeText(getActivity(), R.string.resp_card_list_session_expired,
																		Toast.LENGTH_LONG).show();
															}

															@Override
															public void onStatusOk(ArrayList<Card> list) {
																// The returned list is not used here; a non-empty
																// result only leads on to payment.
																startPaymentActivity();
															}

															@Override
															public void onStatusListEmpty() {
																// With no cards, the user is sent to add one before
																// any payment can start.
																Toast.makeText(getActivity(), R.string.resp_card_list_empty, Toast.LENGTH_LONG)
																		.show();
																Intent intent = new Intent(getActivity(), TallatiaApiCardAddActivity.class);
																// Request 2003 returns through onActivityResult,
																// which opens payment once the card screen reports
																// RESULT_OK.
																startActivityForResult(intent, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_ADD);
															};
														};

	//
	// others
	//

	private void startPaymentActivity() {
		Intent intent = new Intent(getActivity(), TallatiaApiPaymentActivity.class);
		// Passes the host intent's extras on under the same keys that getIntentExtra read them
		// with.
		intent.putExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_AMOUNT, mExtraAmount);
		intent.putExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_ITEM_ID, mExtraItemId);
		intent.putExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_MERCHANT, mExtraMerchant);
		// Request 2001 is matched in onActivityResult to hand the payment result back.
		startActivityForResult(intent, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_PAY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The three tests are independent. The 2010 test looks only at the result code, so it
		// applies whichever request returned.
		if (requestCode == TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_ADD && resultCode ==  Activity.RESULT_OK) {
			startPaymentActivity();
		}
		if (requestCode == TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_PAY && resultCode == Activity.RESULT_OK) {
			// Forwards the payment screen's result code and data to whatever started the host
			// activity, then closes that activity.
			getActivity().setResult(resultCode, data);
			getActivity().finish();
		}
		if(resultCode == TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT){
			// A result code of 2010 clears the stored SMS token through Prefs.
			new Prefs(getActivity()).setSmsToken(null);
		}
	}

	/**
	 * Validates phone and starts CheckTask or LoginTask (if already logged in)
	 */
	private void startCheckOrLogin() {
		// An empty or null normalised number counts as invalid input and is caught by the next
		// test.
		mPhone = TallaTiaPhoneNumberUtils.getValidPhoneNumber(mEditTextPhone.getText().toString());
		SimpleLog.d("phone = " + mPhone);
		if (TextUtils.isEmpty(mPhone)) {
			Toast.makeText(getSherlockActivity(), R.string.upaidapi_invalid_phone_number, Toast.LENGTH_LONG).show();
			mEditTextPhone.requestFocus();
		} else {
			if (!mPrefs.getPhone().equals("")) {
				// Saved and typed numbers both pass through getValidPhoneNumber before being
				// compared, so the spaced form that onCreateView shows is compared on the same
				// footing. Direct login also needs a saved token.
				if (TallaTiaPhoneNumberUtils.getValidPhoneNumber(mPrefs.getPhone()).equals(mPhone) && mPrefs.getSmsToken() != null) {
					SimpleLog.d("phone valid and already logged ");
					SoapLoginData data = new SoapLoginData(mPhone, mPrefs.getSmsToken());
					SoapLoginTask loginTask = new SoapLoginTask(mSoapLoginListener, data);
					mTask = loginTask.execute();
				} else {
					// A different number makes the old token stale. It is cleared before the check
					// request, so a code saved for one phone is never sent with another.
					mPrefs.setPhone(mPhone);
					mPrefs.setSmsToken(null);
					SoapCheckTask checkTask = new SoapCheckTask(mSoapCheckListener, mPhone);
					mTask = checkTask.execute();
				}
			} else {
				// First use takes the same route: the phone is saved, no token exists yet, and the
				// check request runs.
				mPrefs.setPhone(mPhone);
				mPrefs.setSmsToken(null);
				SoapCheckTask checkTask = new SoapCheckTask(mSoapCheckListener, mPhone);
				mTask = checkTask.execute();
			}
		}
	}

	/**
	 * Builds HoloDialog with EditText and Button which allows user to start LoginAsyncTask
	 * 
	 * @param showSendTokenButton
	 *            decides if the negative button resends the code instead of cancelling
	 */
	public void buildLoginTokenDialog(final boolean showSendTokenButton) {
		// The dialog's buttons reuse mPhone, which startCheckOrLogin set before the check request
		// that led here.
		final Activity activity = getActivity();
		final StandardPrefs prefs = new StandardPrefs(getActivity());
		final EditText etToken = new EditText(activity);
		etToken.setInputType(InputType.TYPE_CLASS_NUMBER);
		// In the test environment, a background thread fetches the code over HTTP and fills the
		// field on the UI thread. The user still presses OK to log in.
		if (TallatiaApiPayment.TEST_ENV) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Reads the phone from prefs, which startCheckOrLogin saved before the check
					// ran.
					final String token = downloadTokenForTestEnv(prefs.getPhone());
					// setText has to run on the UI thread, so the result is posted back to the
					// activity rather than set from this worker thread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							etToken.setText(token);
						}
					});
				}
			}).start();
		}
		final HoloDialog builder = new HoloDialog(HoloDialog.DialogType.TWO_BUTTONS, activity);
		builder.setView(etToken);
		builder.setTitle(pl.tallatia.api.R.string.enter_code_dialog_title);
		builder.setPositiveButton(pl.tallatia.api.R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed code becomes mSmsToken. It is persisted only when the login answers
				// with onStatusOk.
				mSmsToken = etToken.getText().toString();
				SoapLoginData data = new SoapLoginData(mPhone, mSmsToken);
				SoapLoginTask loginTask = new SoapLoginTask(mSoapLoginListener, data);
				mTask = loginTask.execute();
				builder.dismiss();
			}
		});
		// The label and the action both depend on showSendTokenButton. The resend variant
		// dismisses the dialog and then repeats the check request for the same phone.
		builder.setNegativeButton(showSendTokenButton?"Wyślij kod ponownie":"Anuluj", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
				if (showSendTokenButton) {
					SoapCheckTask checkTask = new SoapCheckTask(mSoapCheckListener, mPhone);
					mTask = checkTask.execute();
				}
			}
		});
		builder.show(getFragmentManager(), TAG);
	}
	
	private String downloadTokenForTestEnv(String phone) {

		String APP_ID = "YOUR_APP_ID";
		String TEST_ENV_URL_SMS_TOKEN = System.getProperty("beta.payments.example", "http://beta.payments.example") + "/users/user_mobile_pass/" + APP_ID + "/";

		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
		int statusCode;
		String responseString = null;
		String smsToken = null;

		// The phone is appended as the last path segment of the request URL.
		String url = TEST_ENV_URL_SMS_TOKEN + phone;
		SimpleLog.d("download token url " + url);
		try {
			httpGet = HttpEngine.createHttpGet(url, "mobile");
			// HttpEngine builds the GET and adds the credentials before the client sends it.
			HttpEngine.addTestEnvCredentials(httpGet);
			httpClient = HttpEngine.createHttpClient();
			try {
				httpResponse = httpClient.execute(httpGet);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				httpEntity = httpResponse.getEntity();
				// A response without an entity leaves responseString null.
				responseString = httpEntity == null ? null : EntityUtils.toString(httpEntity);
				switch (statusCode) {

				case 200:
					// Only a 200 status with a body sets the token. Any other status, or an
					// exception while sending or reading, makes the method return null.
					if (responseString != null) {
						smsToken = responseString;
					}
				default:
					break;

				}
			} finally {
				// The connection manager is shut down whether execute and reading succeed or
				// throw.
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			// Exceptions end the attempt without a message, and the caller receives null.
			;
		}

		return smsToken;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTask != null) {
			mTask.cancel(false);
		}
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		inflater.inflate(R.menu.upaidapi_menu_login, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home item acts like the system back button on the host activity.
			super.getActivity().onBackPressed();
			break;
		case R.id.upaidapi_menu_logout:
			// Clears the stored SMS token through Prefs and confirms with a short toast. The saved
			// phone and mSmsToken are left as they are.
			new  Prefs(getActivity()).setSmsToken(null);
			Toast.makeText(getActivity(), "Wylogowano", Toast.LENGTH_SHORT).show();
			break;
		case R.id.upaidapi_menu_next:
			// Uses the same guard as the click listener, so the menu cannot start a request while
			// one is running.
			if (!mAsyncTaskWorking) {
				startCheckOrLogin();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
