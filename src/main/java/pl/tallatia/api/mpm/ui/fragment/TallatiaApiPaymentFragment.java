/*
 * A fragment screen that charges one amount to one of the user's stored cards. The amount, item id
 * and merchant come from the host activity's intent, and the card list comes from TallatiaApiEngine.
 * The chosen card can be changed through a card-list activity, and its result re-runs card
 * selection. Pressing pay or the menu's next item checks card status, CVC length and the
 * acceptance checkbox, then starts a SoapBuyGroupTask with one element. The task's listener
 * toggles a busy flag and progress UI, then either finishes the activity or shows a toast,
 * depending on the response status.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardListActivity;
import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.api.mpm.util.TallatiaApiCvcDialog;
import pl.tallatia.api.prefs.StandardPrefs;
import pl.tallatia.api.soap.BuySoapEngineResponse;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.ui.widget.ProgressButton;
import pl.tallatia.api.util.PriceUtils;
import pl.tallatia.euroflorist.R;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapBuyGroupListener;
import pl.tallatia.soap.task.SoapBuyGroupTask;
import pl.tallatia.soap.task.SoapBuyGroupTaskElement;

public class TallatiaApiPaymentFragment extends SherlockFragment {
	
	private TextView mTextViewAmount;
	private Card mCard;
	private ArrayList<Card> mCards;
	private ProgressButton mButtonPay;
	private EditText mEditTextCvc;
	private CheckBox mCheckBox;
	private TextView mTextViewPhone;
	/**
	 * Set only by the listener's start and end callbacks. The click listener and the next menu
	 * item read it to drop input while a purchase request is running.
	 */
	private boolean mAsyncTaskWorking = false;
	/**
	 * Written by checkCardStatus just before startPayment reads it.
	 */
	private boolean mPaymentAllowed = false;
	/**
	 * The purchase request in flight, cancelled in onDestroy so that no callback reaches a screen
	 * that has gone.
	 */
	private AsyncTask<?, ?, ?> mTask;
	
	/**
	 * Card id to preselect, filled from activity results; null means the first card of the list is
	 * taken.
	 */
	String cardId = null;
	
	private TextView mTextViewCheckbox;
	private ImageButton mImageButtonHelpCard;
	private ImageButton mImageButtonHelpCvc;
	private TextView mTextViewCardName;
	/**
	 * Amount read from the intent, default 0. PriceUtils formats it for display, and it is sent
	 * unchanged in the purchase element.
	 */
	private int mExtraAmount;
	private String mExtraItemId;
	private String mExtraMerchant;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// This early return ignores every view while a request runs, the help buttons
			// included.
			if (mAsyncTaskWorking) {
				return;
			}
			
			if (v == mButtonPay) {
				startPayment();
			} else if (v == mTextViewCardName) {
            	Intent intentCards = new Intent(getActivity(), TallatiaApiCardListActivity.class);
            	// Request code 2002 is matched in onActivityResult to read back the chosen card
            	// id.
            	startActivityForResult(intentCards, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_LIST);
            }
            
            if (v == mImageButtonHelpCard) {
                Toast.makeText(getActivity(), R.string.upaidapi_pay_choose_payment_card, Toast.LENGTH_SHORT).show();
            }
            
            if (v == mImageButtonHelpCvc) {
            	TallatiaApiCvcDialog cvcDialog = new TallatiaApiCvcDialog(true);
            	cvcDialog.show(getActivity().getSupportFragmentManager(), cvcDialog.getClass().getSimpleName());
            }
		}
		
	};
	
	private SoapBuyGroupListener mBuyGroupListener = new SoapBuyGroupListener() {
		
		@Override
		public void onTaskStart() {
			mAsyncTaskWorking = true;
			mButtonPay.showProgress();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		public boolean onTaskForceStatus(BuySoapEngineResponse response) {
			return false;
		}
		
		@Override
		public void onTaskEnd(ArrayList<SoapBuyGroupTaskElement> responseElementsArray) {
			// Busy state is cleared before the response is inspected, so after a rejection the
			// user can retry at once.
			mAsyncTaskWorking = false;
			mButtonPay.hideProgress();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
			
			// Only the first element is read because startPayment always submits a list with a
			// single element.
			SoapBuyGroupTaskElement taskElement = responseElementsArray.get(0);
			BuySoapEngineResponse response = taskElement.getBuySoapEngineResponse();
			
			switch (response.getStatus()) {

			// Status 1 is the only case that finishes the screen with RESULT_OK. The other listed
			// statuses keep it open and show a toast, and unlisted statuses do nothing.
			case 1:
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
				break;
				
			case 4:
				Toast.makeText(getActivity(), R.string.resp_buy_group_wrong_verification_data, Toast.LENGTH_LONG).show();
				// falls through to the denied handling
			case 2:
				
				// For example, status 2 with substatus 4 shows one toast. Status 4 with substatus
				// 4 shows the verification toast and then the same substatus toast. An unlisted
				// substatus shows the generic rejection text.
				switch (response.getSubstatus()) {
				case 1:
					Toast.makeText(getActivity(), R.string.resp_substatus_error_cvc, Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(getActivity(), R.string.resp_substatus_insufficient_funds, Toast.LENGTH_LONG).show();
					break;
				case 6:
					Toast.makeText(getActivity(), R.string.resp_substatus_card_blocked, Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(getActivity(), R.string.resp_substatus_limit_exceeded_or_disabled_moto, Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(getActivity(), R.string.resp_substatus_card_expired, Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(getActivity(), R.string.resp_buy_group_transaction_rejected, Toast.LENGTH_LONG).show();
					break;
				}
				
				break;
				
			case 3:
				Toast.makeText(getActivity(), R.string.resp_buy_group_card_error, Toast.LENGTH_LONG).show();
				break;
				
			case 6:
				Toast.makeText(getActivity(), R.string.resp_buy_group_card_not_authorized, Toast.LENGTH_LONG).show();
				break;
				
			case 8:
				Toast.makeText(getActivity(), R.string.resp_buy_group_daily_limit_exceeded, Toast.LENGTH_LONG).show();
				break;
				
			case 9:
				Toast.makeText(getActivity(), R.string.resp_buy_group_cvc_attempts_exceeded, Toast.LENGTH_LONG).show();
				break;
				
			case 7:
				Toast.makeText(getActivity(), R.string.resp_buy_group_server_error, Toast.LENGTH_LONG).show();
				break;

			default:
				break;

			}
		}
		
		@Override
		public boolean onTaskBreakStatus(BuySoapEngineResponse response) {
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.upaidapi_fragment_payment, container, false);
		
		// Without this, onCreateOptionsMenu is not called and the next and logout items never
		// appear.
		setHasOptionsMenu(true);
		
		mTextViewAmount = ((TextView) v.findViewById(R.id.upaidapi_fragment_payment_textview_amount));
		StandardPrefs standardPrefs = new StandardPrefs(getActivity());
		
		mTextViewPhone = ((TextView) v.findViewById(R.id.upaidapi_fragment_textview_phone));
		mTextViewPhone.setText("+"+standardPrefs.getPhone());
		mCheckBox = ((CheckBox) v.findViewById(R.id.upaidapi_fragment_payment_checkbox));
		mEditTextCvc = ((EditText) v.findViewById(R.id.upaidapi_fragment_payment_edittext_cvc));
		mButtonPay = ((ProgressButton) v.findViewById(R.id.upaidapi_fragment_payment_button_pay));
		mButtonPay.setOnClickListener(mOnClickListener);
		
		mImageButtonHelpCard = ((ImageButton) v.findViewById(R.id.upaidapi_fragment_payment_imagebutton_cardinfo));
		mImageButtonHelpCvc = ((ImageButton) v.findViewById(R.id.upaidapi_fragment_payment_imagebutton_cvc));
		
		mImageButtonHelpCard.setOnClickListener(mOnClickListener);
		mImageButtonHelpCvc.setOnClickListener(mOnClickListener);
		
		mTextViewCheckbox = ((TextView) v.findViewById(R.id.upaidapi_fragment_payment_textview_checkbox));
		// The movement method makes links inside the HTML acceptance text respond to taps.
		mTextViewCheckbox.setMovementMethod(LinkMovementMethod.getInstance());
		mTextViewCheckbox.setClickable(true);
		mTextViewCheckbox.setText(Html.fromHtml(getString(R.string.upaidapi_pay_accept_one_payment_html)));
		
		mTextViewCardName = (TextView) v.findViewById(R.id.upaidapi_fragment_payment_textview_card_name);
		mTextViewCardName.setOnClickListener(mOnClickListener);
		
		// Both calls write into views found above (amount text and card name), so they must run
		// after the lookups.
		getIntentExtra();
		initCardsAndDefault();
		
		return v;
	}

	private void initCardsAndDefault() {
		
		// The list is reloaded on every call, so cards changed in the card-list activity are
		// picked up on return.
		mCards = TallatiaApiEngine.getUserCards();
		// Picks the card whose id equals cardId. If no id is set or none matches, the first card
		// is used; for example, an id absent from the list falls back to index 0.
		if (cardId != null) {
			boolean chosen = false;
			for(Card card:mCards) {
				if (card.getCardId().equals(cardId)) {
					mCard = card;
					chosen = true;
					break;
				}
			}
			if (!chosen) {
				mCard = mCards.get(0);
			}
		} else {
			mCard = mCards.get(0);
		}
		mTextViewCardName.setText(mCard.getCardName());
	}

	private void checkCardStatus() {
		// A locked card is always refused. An unlocked card passes when it is unused, or when it
		// is used and authorized.
		if (mCard.isLocked()) {
			Toast.makeText(getActivity(), R.string.upaidapi_card_is_locked, Toast.LENGTH_LONG).show();
			mPaymentAllowed = false;
		} else {
			if (mCard.isUsed()) {
				if (mCard.isAuthorized()) {
					mPaymentAllowed = true;
				} else {
					Toast.makeText(getActivity(), R.string.upaidapi_card_used_not_auth, Toast.LENGTH_LONG).show();
					mPaymentAllowed = false;
				}
			} else {
				mPaymentAllowed = true;
			}
		}
	}

	private void getIntentExtra() {
		// A missing amount becomes 0, and a missing item id or merchant stays null.
		mExtraAmount = getActivity().getIntent().getIntExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_AMOUNT, 0);
		mExtraItemId = getActivity().getIntent().getStringExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_ITEM_ID);
		mExtraMerchant = getActivity().getIntent().getStringExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_MERCHANT);
		
		mTextViewAmount.setText(getString(R.string.upaidapi_pay_cost)+ PriceUtils.convertIntToString(mExtraAmount, true));
	}

	private void startPayment() {
		// Status is re-evaluated on every attempt, so a card switched since the last try is judged
		// again.
		checkCardStatus();
		if (!mPaymentAllowed) {
			return;
		}
		
		// Only the length is checked: "123" and "1234" pass, while "12" and "12345" are rejected.
		if (mEditTextCvc.getText().toString().length() < 3 || mEditTextCvc.getText().toString().length() > 4) {
			Toast.makeText(getActivity(), R.string.upaidapi_pay_insert_cvc_mpin, Toast.LENGTH_LONG).show();
			return;
		}
		
		if (!mCheckBox.isChecked()) {
			Toast.makeText(getActivity(), R.string.upaidapi_pay_accept_regulations, Toast.LENGTH_LONG).show();
			return;
		}

		SimpleLog.d("card type " + mCard.getCardType());
		if (TallatiaApiPayment.apiPaymentInterface != null && !mCard.getCardType().equals("mc")) { // jesli jakas wtyczka wlozyla obsluge vpay, zaloz jesli to vpay
			// The callback runs only when a payment interface is registered and the card type is
			// not "mc". A false return cancels before any request is built.
			if (!TallatiaApiPayment.apiPaymentInterface.onVisaPaySelected(getActivity())) {
				return;
			}
		}

		// A single purchase element carries the amount, item id, card id, typed CVC and merchant.
		SoapBuyGroupTaskElement buyGroupTaskElement = new SoapBuyGroupTaskElement(mExtraAmount, mExtraItemId, "", mCard.getCardId(), mEditTextCvc.getText().toString(), mExtraMerchant, true);
		ArrayList<SoapBuyGroupTaskElement> elements = new ArrayList<SoapBuyGroupTaskElement>();
		elements.add(buyGroupTaskElement);

		// startuje zapytanie do serwera
		SoapBuyGroupTask buyGroupTask = new SoapBuyGroupTask(mBuyGroupListener, elements);
		// Start, end and status callbacks arrive through mBuyGroupListener, which was handed to
		// the task above.
		mTask = buyGroupTask.execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2010 from any child is forwarded to the host activity, whatever the request
		// code, and the screen closes; the logout menu item sends the same code.
		if (resultCode == TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT) {
			getActivity().setResult(TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT);
			getActivity().finish();
		} else {
			// From the card list, only RESULT_OK changes the selection. Other request codes read
			// the id from the extras bundle with a null default, which falls back to the first
			// card.
			if(requestCode == TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_LIST) {
				if (resultCode == Activity.RESULT_OK) {
					cardId = data.getStringExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_CARD_ID);
					initCardsAndDefault();
				}
			} else {
				cardId = data.getExtras().getString(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_CARD_ID, null);
				initCardsAndDefault();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTask != null) {
			mTask.cancel(false);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		SimpleLog.d("inflating menu");
		inflater.inflate(R.menu.upaidapi_menu_pay, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home defers to the activity's own back handling.
			super.getActivity().onBackPressed();
			break;
		case R.id.upaidapi_menu_logout:
			getActivity().setResult(TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT);
			getActivity().finish();
			break;
		case R.id.upaidapi_menu_next:
			// The same busy guard as the click listener, so the menu cannot start a second
			// request.
			if (!mAsyncTaskWorking) {
				startPayment();
			}
			break;
		default:
			break;
		}
		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}
}
