/*
 * Collects a CVC for the card passed in the host activity's intent extra "card" and sends a
 * freeze-money request for it. On success it marks the card frozen, reloads the card list and then
 * opens the card authorization screen. mAsyncTaskWorking is raised and cleared by both task
 * listeners and blocks new clicks and the verify menu item while a request is pending. If the
 * server reports the card is already frozen, a dialog lets the user resend with the last flag set
 * to true, or cancel and pop the back stack through the "cardEdit" entry.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardAuthActivity;
import pl.tallatia.api.mpm.util.TallatiaApiCvcDialog;
import pl.tallatia.api.prefs.StandardPrefs;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.ui.widget.ProgressButton;
import pl.tallatia.api.util.HoloDialog;
import pl.tallatia.euroflorist.R;
import pl.tallatia.soap.listener.SoapCardsFreezeMoneyListener;
import pl.tallatia.soap.listener.SoapCardsListListener;
import pl.tallatia.soap.task.SoapCardsFreezeMoneyTask;
import pl.tallatia.soap.task.SoapCardsListTask;

public class TallatiaApiCardFreezeFragment extends SherlockFragment {
	
	/**
	 * Set in each listener's onTaskStart and cleared in onTaskEnd, so only one request is in
	 * flight at a time.
	 */
	private boolean mAsyncTaskWorking = false;
	
	private EditText mEditTextCvc;
	private ProgressButton mButtonNext;
	private ImageButton mImageButtonCvc;
	
	/**
	 * Its id goes into every freeze request, and the same object is forwarded to the auth activity
	 * after success.
	 */
	private Card mCard;
	
	/**
	 * The request in flight, cancelled in onDestroy so that no callback reaches a screen that has
	 * gone.
	 */
	private AsyncTask<?, ?, ?> mTask;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.upaidapi_fragment_card_freeze, container, false);
		setHasOptionsMenu(true);

		mEditTextCvc = (EditText)root.findViewById(R.id.upaidapi_fragment_cardfreeze_edittext_cvc);
		mButtonNext  = (ProgressButton)root.findViewById(R.id.upaidapi_fragment_cardfreeze_button_next);
		mImageButtonCvc = (ImageButton)root.findViewById(R.id.upaidapi_fragment_cardfreeze_imagebutton_cvc);
		
		mButtonNext.setOnClickListener(mOnClickListener);		
		mImageButtonCvc.setOnClickListener(mOnClickListener);
		
		// The stored phone is shown with a leading plus, e.g. a stored value 123 displays as +123.
		StandardPrefs prefs = new StandardPrefs(getActivity());
		TextView textViewPhone = (TextView)root.findViewById(R.id.upaidapi_fragment_textview_phone);
		textViewPhone.setText("+" + prefs.getPhone());		
		
		mCard = getActivity().getIntent().getParcelableExtra("card");
		
		return root;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// While a task runs, every click is dropped, the CVC button included.
			if (mAsyncTaskWorking) {
				
				return;
				
			} else {
				
				if (v == mButtonNext) {

					startVerify();
					
				} else if (v == mImageButtonCvc) {
					
					TallatiaApiCvcDialog dialog = new TallatiaApiCvcDialog(false);
					dialog.show(getActivity().getSupportFragmentManager(), dialog.getClass().getSimpleName());
					
				}
				
			}
		}
		
	};
	
	/**
	 * Length is the only check: "12" is refused with a toast, while "1234" or non-digit text is
	 * sent as typed. The last task argument is false here; the already-frozen dialog resends the
	 * same request with true.
	 */
	private void startVerify() {
		
		String cvc = mEditTextCvc.getText().toString();
		
		if (cvc.length() < 3) {
			Toast.makeText(getActivity(), R.string.ef_card_freeze_enter_cvv, Toast.LENGTH_SHORT).show();
		} else {
			SoapCardsFreezeMoneyTask freezeMoneyTask = new SoapCardsFreezeMoneyTask(mCardsFreezeMoneyListener, mCard.getCardId(), cvc, false);
			mTask = freezeMoneyTask.execute();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// jeśli wylogował się
		
		if (resultCode == TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT) {
			
			// powiadom parenta o wylogowaniu
			
			getActivity().setResult(TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT);
			getActivity().finish();
		
		} else {
			
			getActivity().onBackPressed();
			
		}
		
	}
	
	/**
	 * Start and end toggle three things together: the busy flag, the button spinner and the
	 * action-bar progress indicator.
	 */
	private SoapCardsFreezeMoneyListener mCardsFreezeMoneyListener = new SoapCardsFreezeMoneyListener() {

		@Override
		public void onTaskStart() {
			
			mAsyncTaskWorking = true;
			mButtonNext.showProgress();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
			
		}

		@Override
		public void onTaskEnd() {
			
			mAsyncTaskWorking = false;
			mButtonNext.hideProgress();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
			
		}

		@Override
		public void onStatusOk() {
			
			// The local copy is marked frozen before the list reload, so the Card sent to the auth
			// activity already carries that state. The auth screen opens only once the list task
			// reports OK.
			mCard.setFreezed(true);
			
			SoapCardsListTask cardsListTask = new SoapCardsListTask(mCardsListListener);
			mTask = cardsListTask.execute();
			
		}
		

		// The busy flag and the button spinner are cleared here before the dialog is shown. The
		// positive button repeats the request with the flag set to true. Cancelling pops back to
		// and through "cardEdit".
		@Override
		public void onStatusCardAlreadyFreezed() {
			
			mAsyncTaskWorking = false;
			mButtonNext.hideProgress();
			
			final HoloDialog holoDialog = new HoloDialog(HoloDialog.DialogType.TWO_BUTTONS, getActivity());
			holoDialog.setTitle(R.string.ef_card_freeze_dialog_title);
			holoDialog.setMessage(R.string.ef_card_freeze_dialog_message);
			holoDialog.setPositiveButton("OK", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holoDialog.dismiss();
					// The CVC is read again at confirm time, so edits made while the dialog was
					// open are sent. It is not length-checked on this path.
					SoapCardsFreezeMoneyTask freezeMoneyTask = new SoapCardsFreezeMoneyTask(mCardsFreezeMoneyListener, mCard.getCardId(), mEditTextCvc.getText().toString(), true);
					mTask = freezeMoneyTask.execute();
				}
			});
			holoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					// Because of POP_BACK_STACK_INCLUSIVE, the "cardEdit" entry itself is removed
					// as well as everything above it.
					getActivity().getSupportFragmentManager().popBackStack("cardEdit", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			});
			holoDialog.show(getActivity().getSupportFragmentManager(), "force");
			
		}

		// Rejections only show a toast and leave the user on this screen to retry. A
		// session-expiry or an unexpected error produces no feedback at all.
		@Override
		public void onStatusCardBlocked() {
			Toast.makeText(getActivity(), R.string.resp_freeze_card_blocked, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStatusError() {
			Toast.makeText(getActivity(), R.string.resp_freeze_error, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStatusInvalidCard() {
			Toast.makeText(getActivity(), R.string.resp_freeze_invalid_card, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStatusReject() {
			Toast.makeText(getActivity(), R.string.resp_freeze_reject, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStatusSesionExpired() {
			
		}

		@Override
		public void onUnexpectedError() {
			
		}
		
	};
	
	private SoapCardsListListener mCardsListListener = new SoapCardsListListener() {

		@Override
		public void onTaskStart() {
			mAsyncTaskWorking = true;
			mButtonNext.showProgress();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onTaskEnd() {
			mAsyncTaskWorking = false;
			mButtonNext.hideProgress();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		}

		// The refreshed list is ignored and only mCard is forwarded. The result comes back to
		// onActivityResult above.
		@Override
		public void onStatusOk(ArrayList<Card> cards) {
			Intent intent = new Intent(getActivity(), TallatiaApiCardAuthActivity.class);
			intent.putExtra("card", mCard);
			startActivityForResult(intent, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_AUTH);
		}
		
		
		@Override
		public void onStatusListEmpty() {}
		
		@Override
		public void onStatusSessionExpired() {}
		
		@Override
		public void onUnexpectedError() {}
		
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTask != null) {
			mTask.cancel(false);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.upaidapi_menu_verify, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Home and logout mirror the result codes used in onActivityResult. Verify runs only when
		// idle, so a tap during a request waits for the callback instead.
		switch (item.getItemId()) {
		
			case android.R.id.home:
				
				super.getActivity().onBackPressed();
				
				break;
		
			case R.id.upaidapi_menu_logout:
				
				// powiadom parenta o wylogowaniu
				
				getActivity().setResult(TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT);
				getActivity().finish();
				
				break;
				
			case R.id.upaidapi_menu_verify:

				// spróbujmy wysłać cvc, chyba że robimy i tylko czekamy na callback
				
				if (!mAsyncTaskWorking) {
					
					startVerify();
					
				}

				break;
			
		}
		
		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
		
	}

}
