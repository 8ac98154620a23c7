/*
 * Collects the recipient's delivery details during payment and then opens the ticket step. On
 * next, the fields are checked and SendPostcodeTask asks the server for the delivery cost for the
 * postcode. updateDelivery stores that cost in the delivery product in Prefs. If the stored
 * delivery price had differed from its end price, SendProductsTask first refreshes the discounted
 * end price. finishTaskAndStartNextActivity builds a UserTemplate from the fields. Depending on
 * the SelectUserDialog state it offers to save a new template, offers to save the edits, or goes
 * straight on. Each path ends in startNextActivity, and mAsyncTaskWorking blocks clicks until then
 * or until an error.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import pl.tallatia.api.ui.widget.ProgressButton;
import pl.tallatia.api.util.HoloDialog;
import pl.tallatia.api.util.HoloDialog.DialogType;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.rest.RestEngine;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristDeliveryCost;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristDiscountFull;
import pl.tallatia.eurofloris.rest.response.RestResponse;
import pl.tallatia.eurofloris.rest.response.RestResponseDiscountFull;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.ProductSmall;
import pl.tallatia.eurofloris.type.UserTemplate;
import pl.tallatia.eurofloris.type.UserTemplate.USER_TEMPLATE_TYPE;
import pl.tallatia.eurofloris.ui.activity.ActivityOther;
import pl.tallatia.eurofloris.ui.util.OnBackClickedListener;
import pl.tallatia.eurofloris.ui.util.SelectUserDialog;
import pl.tallatia.eurofloris.ui.util.ValidateUserTemplate;
import pl.tallatia.eurofloris.ui.util.ZipCodeWatcher;
import pl.tallatia.euroflorist.R;

public class FragmentPayReceiver extends FragmentBase implements OnBackClickedListener{
	
	private EditText mEditTextFirstName;
	private EditText mEditTextLastName;
    private EditText mEditTextCity;
    private EditText mEditTextPost;
    private EditText mEditTextAddress;
    private EditText mEditTextPhone;
	private EditText mEditTextCompany;
	private EditText mEditTextInstructions;
	
	private ProgressButton mButtonNext;	

	private ImageButton mImageButtonSelectUser;
	private RelativeLayout mRelativeLayoutForSelectUser;
	
	/**
	 * Null when no receiver templates and no saved payment recipient exist. Its state decides
	 * which dialog finishTaskAndStartNextActivity shows.
	 */
	SelectUserDialog mDialog = null;
	
	/**
	 * True from the start of a request until startNextActivity or an error branch clears it. It
	 * stays true while the template dialogs are open.
	 */
	private boolean mAsyncTaskWorking = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ef_fragment_payreceiver, container, false);

		mEditTextFirstName = (EditText) root.findViewById(R.id.ef_fragment_payreceier_edittext_firstname);
		mEditTextLastName = (EditText) root.findViewById(R.id.ef_fragment_payreceier_edittext_lastname);
		mEditTextCity = (EditText) root.findViewById(R.id.ef_fragment_payreceier_edittext_city);
		mEditTextPost = (EditText) root.findViewById(R.id.ef_fragment_payreceier_edittext_post);
		mEditTextAddress = (EditText) root.findViewById(R.id.ef_fragment_payreceier_edittext_address);
		mEditTextPhone = (EditText) root.findViewById(R.id.ef_fragment_payreceier_edittext_phone);
		mEditTextCompany = (EditText) root.findViewById(R.id.ef_fragment_payreceier_edittext_company);
		mEditTextInstructions = (EditText) root.findViewById(R.id.ef_fragment_payreceier_edittext_instructions);
		mButtonNext = (ProgressButton) root.findViewById(R.id.ef_fragment_payreceier_buttton_next);
		mButtonNext.setOnClickListener(mOnClickListener);
		
		mImageButtonSelectUser = (ImageButton) root.findViewById(R.id.ef_fragment_payreceiver_imagebutton_selection);
		mImageButtonSelectUser.setOnClickListener(mOnClickListener);
		mRelativeLayoutForSelectUser = (RelativeLayout) root.findViewById(R.id.ef_fragment_payreceiver_relativelayout_select_user);
		
		initializeOtherBackListener(this);		
		new ZipCodeWatcher(mEditTextPost);
		
		Prefs prefs = new Prefs(getActivity());
		// With no saved receiver templates, the select-user row is hidden and no dialog is created
		// here.
		if (prefs.getUserTemplates(USER_TEMPLATE_TYPE.RECEIVER).size() == 0){
			mRelativeLayoutForSelectUser.setVisibility(View.GONE);
		}
		else{
			mDialog = new SelectUserDialog(mEditTextFirstName, mEditTextLastName, mEditTextCity, mEditTextPost, mEditTextAddress, mEditTextPhone, mEditTextCompany, null);
		}
		
		// Runs after the dialog setup above. A saved payment recipient fills the fields and
		// replaces mDialog with one seeded from that recipient.
		setPaymentDataIfExist();
		
		return root;
	}
			
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
	    	// The busy check comes first, so no click of either button can start a second request
	    	// or dialog.
	    	if (mAsyncTaskWorking){
	    		Toast.makeText(getActivity(), R.string.upaidapi_please_wait, Toast.LENGTH_SHORT).show();
	    	}
	    	else if (v == mButtonNext){
		    	ValidateUserTemplate validateUserTemplate = new ValidateUserTemplate(getActivity(), mEditTextFirstName, mEditTextLastName, mEditTextCity, mEditTextPost, mEditTextAddress, mEditTextPhone, mEditTextCompany, null);
		    	// The delivery-cost request starts only when validation passes.
		    	boolean allFieldsOk = validateUserTemplate.validate();
				if (allFieldsOk){
					SendPostcodeTask postcodeTask = new SendPostcodeTask();
					postcodeTask.execute();
				}
	    	}
	    	else if (v == mImageButtonSelectUser){
				Prefs prefs = new Prefs(getActivity());
				// The templates are read again on each click, so ones added since the view was
				// created are listed.
				mDialog.showSelectUserDialog(getActivity(), prefs.getUserTemplates(USER_TEMPLATE_TYPE.RECEIVER));
	    	}
		}
	};
	
	/**
	 * The recipient and instructions are saved to Prefs before the next activity starts, so that
	 * step can read them. Every caller passes true, which clears the busy flag.
	 */
	private void startNextActivity(UserTemplate userTemplate, boolean stopAsyncTask) {
		Prefs prefs = new Prefs(getActivity());
		prefs.setPaymentUser(userTemplate);
		prefs.setPaymentInstructions(mEditTextInstructions.getText().toString());

		if (stopAsyncTask){
			mAsyncTaskWorking = false;
		}
						
		Intent intent = new Intent(getActivity(), ActivityOther.class);
		intent.putExtra("selected_fragment", ActivityOther.SelectedFragment.PAY_TICKET);
		startActivity(intent);
	}
	
	/**
	 * Yes, no and cancel all go on to the next step. Only yes adds the template to Prefs first.
	 */
	private void showAddTemplateDialog(final UserTemplate userTemplate) {
		final HoloDialog dialog = new HoloDialog(DialogType.TWO_BUTTONS, getActivity());
		dialog.setTitle(getString(R.string.ef_pay_receiver_settings));
		dialog.setMessage(getString(R.string.ef_pay_receiver_add_to_template));
		dialog.setPositiveButton("Tak", new OnClickListener() {
			@Override
			public void onClick(View v) {
				Prefs prefs = new Prefs(getActivity());
				prefs.addUserTemplate(userTemplate);	
				dialog.dismiss();
				
				startNextActivity(userTemplate, true);
			}
		});
		dialog.setNegativeButton("Nie", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				startNextActivity(userTemplate, true);
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				
				startNextActivity(userTemplate, true);
			}
		});
		dialog.show(getFragmentManager(), "tag");
	}
	
	private void showEditTemplateDialog(final UserTemplate userTemplate) {
		final HoloDialog dialog = new HoloDialog(DialogType.TWO_BUTTONS, getActivity());
		dialog.setTitle(getString(R.string.ef_pay_receiver_settings));
		dialog.setMessage(getString(R.string.ef_pay_receiver_save_changes));
		dialog.setPositiveButton("Tak", new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The edited template gets the last-edit value of the template chosen in the
				// dialog, in place of the current time set when it was built.
				userTemplate.setLastEdit(mDialog.getUserTemplate().getLastEdit());
				
				Prefs prefs = new Prefs(getActivity());
				prefs.editUserTemplate(userTemplate);	
				dialog.dismiss();
				
				// The next step gets the edited copy, as typed in the fields.
				startNextActivity(userTemplate, true);
			}
		});
		dialog.setNegativeButton("Nie", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				startNextActivity(userTemplate, true);
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				
				startNextActivity(userTemplate, true);
			}
		});
		dialog.show(getFragmentManager(), "tag");
	}

	@Override
	public void onBackClicked() {	
		// Back closes the whole host activity, not just this fragment.
		getActivity().finish();
	}
	
	/**
	 * Compares the server cost with the stored selected delivery price. A promotion is detected
	 * before the update, as selected differing from end. Example: selected 1990, end 1490, new
	 * cost 2490 stores 2490 and asks for the discount again. Selected 1990, end 1990 stores the
	 * new cost and goes on.
	 */
	private void updateDelivery(int priceInGr) {

		Prefs prefs = new Prefs(getActivity());
		Product productDelivery = prefs.getPaymentDeliveryProduct();
		
		if (priceInGr != productDelivery.getPriceSelected()){
			
			boolean deliveryWasPromotion = false;
			
			if (productDelivery.getPriceSelected() != productDelivery.getPriceEnd()){				
				deliveryWasPromotion = true;
			}

			productDelivery.setPriceSelected(priceInGr);
			prefs.setPaymentDeliveryProduct(productDelivery);
			
			if (deliveryWasPromotion){
				SendProductsTask productsTask = new SendProductsTask();
				productsTask.execute();
			}
			else{
				finishTaskAndStartNextActivity();
			}
		}
		else{
			finishTaskAndStartNextActivity();
		}
		
	}
	
	/**
	 * Builds the recipient from the current field text, with an empty email and the current time
	 * as last edit. With no dialog or a new template, the add dialog is shown. If the dialog
	 * reports the edit equals the template, it goes on directly. Otherwise the save-changes dialog
	 * is shown.
	 */
	private void finishTaskAndStartNextActivity() {
		UserTemplate userTemplate;
		
		String firstname = mEditTextFirstName.getText().toString();
		String lastname = mEditTextLastName.getText().toString();
		String address = mEditTextAddress.getText().toString();
		String city = mEditTextCity.getText().toString();
		String postcode = mEditTextPost.getText().toString();
		String phone = mEditTextPhone.getText().toString();
		String company = mEditTextCompany.getText().toString();
		String email = "";

		userTemplate = new UserTemplate(USER_TEMPLATE_TYPE.RECEIVER, firstname, lastname, address, city, postcode, phone, company, email, System.currentTimeMillis());

		if (mDialog == null || (mDialog != null && mDialog.isTemplateNew())){
			showAddTemplateDialog(userTemplate);
		}
		else if (mDialog != null && mDialog.isTemplateEditSameAsTemplate()){
			//to prosta sprawa - startujemy follow-up.
			startNextActivity(userTemplate, true);
		}
		//pod tym warunkiem moga byc tylko dwie opcje - lub mamy edit szablonu i go zatwierdzamy, lub mamy edit i nie zatwierdzamy
		else if (mDialog != null){
			showEditTemplateDialog(userTemplate);
		}
	}
	
	private void setPaymentDataIfExist() {
		Prefs prefs = new Prefs(getActivity());
		UserTemplate userTemplate = prefs.getPaymentUser(USER_TEMPLATE_TYPE.RECEIVER);
		if (userTemplate != null){
        	mEditTextFirstName.setText(userTemplate.getFirstname());
	        mEditTextLastName.setText(userTemplate.getLastname());
	        mEditTextCity.setText(userTemplate.getCity());
	        mEditTextPost.setText(userTemplate.getPostcode());
	        mEditTextAddress.setText(userTemplate.getAddress());
	        mEditTextPhone.setText(userTemplate.getPhone());
			mEditTextCompany.setText(userTemplate.getCompany());
			
			mDialog = new SelectUserDialog(mEditTextFirstName, mEditTextLastName, mEditTextCity, mEditTextPost, mEditTextAddress, mEditTextPhone, mEditTextCompany, null);
			mDialog.setUserTemplateFromPayment(userTemplate);
		}
	}
	
	private class SendPostcodeTask extends AsyncTask<Void, Void, RestResponse>{
				
		@Override
		protected void onPreExecute() {
			mAsyncTaskWorking = true;
			mButtonNext.showProgress();
		}
		
		@Override
		protected RestResponse doInBackground(Void... params) {
			
			RestEngine restEngine = new RestEngine(getActivity());
			// The postcode text is trimmed before it is sent.
			RestDataEurofloristDeliveryCost data = new RestDataEurofloristDeliveryCost(mEditTextPost.getText().toString().trim());
			return restEngine.sendDeliveryCost(data);
		}
		
		@Override
		protected void onPostExecute(RestResponse result) {
			// On failure the busy flag and the progress are both cleared. On success only the
			// progress is hidden, because the flag stays set while updateDelivery goes on.
			if (result.getHttpStatus() != RestResponse.STATUS_HTTP_OK){
				Toast.makeText(getActivity(), R.string.ef_pay_summary_order_error, Toast.LENGTH_LONG).show();
				mAsyncTaskWorking = false;
				mButtonNext.hideProgress();
			}
			else if (result.getHttpStatus() == RestResponse.STATUS_HTTP_OK){
				int priceInGr = getValueInGr(result.getHttpContent());
				mButtonNext.hideProgress();
				updateDelivery(priceInGr);
			}
		}
	}
	
	private class SendProductsTask extends AsyncTask<Void, Void, RestResponseDiscountFull>{
		
		/**
		 * Taken when the task is built on the UI thread, then used in both the background and the
		 * result steps.
		 */
		private Context context = getActivity();

		public SendProductsTask(){
			
		}
		
		@Override
		protected void onPreExecute() {
			mAsyncTaskWorking = true;
			mButtonNext.showProgress();
		}

		@Override
		protected RestResponseDiscountFull doInBackground(Void... params) {
			Prefs prefs = new Prefs(context);
			// Sends the discount code, the products and the delivery product, which already holds
			// the new selected price from updateDelivery.
			RestDataEurofloristDiscountFull discountFullData = new RestDataEurofloristDiscountFull(prefs.getPaymentDiscountCode(), prefs.getProductsFromPayment(), prefs.getPaymentDeliveryProduct());
			RestEngine restEngine = new RestEngine(context);
			return restEngine.sendDiscountFull(discountFullData);
		}

		@Override
		protected void onPostExecute(RestResponseDiscountFull response) {	
			if (response.getHttpStatus() == RestResponse.STATUS_HTTP_OK){
				response.initializeResponse();
				if (response.getStatus() == RestResponseDiscountFull.STATUS_OK){
					
					ArrayList<ProductSmall> productSmalls = response.getProducts();
					// Only the first delivery product's end price is copied. If there is none, the
					// stored end price stays as it was.
					for (ProductSmall productSmall : productSmalls){
						if (productSmall.isDelivery()){
							Prefs prefs = new Prefs(context);
							Product productDelivery = prefs.getPaymentDeliveryProduct();
							productDelivery.setPriceEnd(productSmall.getPriceEnd());
							prefs.setPaymentDeliveryProduct(productDelivery);
							break;
						}
					}
					
					finishTaskAndStartNextActivity();
				}
				// blad
				else{
					Toast.makeText(context, R.string.ef_payreceiver_sending_delivery_error, Toast.LENGTH_LONG).show();
					mAsyncTaskWorking = false;
				}
			}
			// blad
			else{
				Toast.makeText(context, R.string.ef_payreceiver_sending_error, Toast.LENGTH_LONG).show();
				mAsyncTaskWorking = false;
			}
			
			// Runs on every branch, also after finishTaskAndStartNextActivity has opened a dialog
			// or started the next activity.
			mButtonNext.hideProgress();
		}
	}
	
	/**
	 * Turns the cost text into grosze. With a dot, the dot is removed and at most 2 decimal digits
	 * are kept: "19.90" gives 1990, "123.456" gives 12345. Text shorter than 3 characters is read as
	 * whole zloty: "5" gives 500. Longer text without a dot keeps the starting value of 1990.
	 */
	private static int getValueInGr(String string) {
		int priceInGr = 1990;
		
		if (string.contains(".")){
			// end is the dot's index plus 2, which after the dot is removed is the length that
			// keeps two decimals. For example, "0.99" gives end 3 and "099", which is 99.
			int end = string.indexOf(".") + 2;
			string = string.replace(".", "");
			if (string.length() > end){
				string = string.substring(0, end);
			}
			priceInGr = Integer.parseInt(string);
		}
		
		if (string.length() < 3){
			priceInGr = Integer.parseInt(string) * 100;
		}
		
		return priceInGr;
	}	

}
