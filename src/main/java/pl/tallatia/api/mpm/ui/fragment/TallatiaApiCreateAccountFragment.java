/*
 * Collects name, surname and e-mail for a new account, checks on a background task whether the
 * server already knows the e-mail, and only then opens the terms screen with those values as
 * extras. Both the Next button and the Next menu item go through startRegister, and
 * mAsyncTaskWorking lets only one check run at a time. CheckEmailTask reaches back into the
 * fragment through a weak reference, sets the working flag and progress indicators around the
 * request, and records the last checked address in mEmailLastChecked. When the terms screen
 * returns RESULT_OK under request code 1005, the hosting activity also finishes with RESULT_OK.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import pl.tallatia.api.core.TallaTiaApiApplication;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCreateAccountTermsActivity;
import pl.tallatia.api.prefs.StandardPrefs;
import pl.tallatia.api.ui.widget.ProgressButton;
import pl.tallatia.euroflorist.R;
import pl.tallatia.util.io.http.HttpEngine;

public class TallatiaApiCreateAccountFragment extends SherlockFragment {

	private static final String TAG = TallatiaApiCreateAccountFragment.class.getSimpleName();

	/**
	 * Copied from the mailing checkbox in startRegister and passed on as the accept_mailing extra.
	 */
	private boolean mAcceptMailing;
	/**
	 * Set in the task's onPreExecute and cleared in onPostExecute; both click paths check it, so a
	 * tap during a check starts no second task.
	 */
	private boolean mAsyncTaskWorking;

	private CheckBox cbAcceptMailing;
	private CheckBox mAcceptProcessingPersonalInfoCheckBox;

	private EditText etName;
	private EditText etSurname;
	private EditText etEmail;

	private String mEmail;
	private String mName;
	private String mSurname;
	/**
	 * Address sent in the most recent check. It starts empty, so the first check always goes to
	 * the server, and it is emptied again after a check that lets registration continue.
	 */
	private String mEmailLastChecked = "";

	private ProgressButton mNextButton;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (v == mNextButton) {

				if (!mAsyncTaskWorking) {

					startRegister();					
				}
				
			} 			
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Needed so that onCreateOptionsMenu is called and the Next menu item appears.
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.upaidapi_fragment_create_account, container, false);
		
		etName = (EditText) view.findViewById(pl.tallatia.api.R.id.etName);
		etSurname = (EditText) view.findViewById(pl.tallatia.api.R.id.etSurname);
		etEmail = (EditText) view.findViewById(pl.tallatia.api.R.id.etEmail);
		
		mAcceptProcessingPersonalInfoCheckBox = (CheckBox) view.findViewById(pl.tallatia.api.R.id.cb_accept_processing_personal_info);
		cbAcceptMailing = (CheckBox) view.findViewById(pl.tallatia.api.R.id.cb_accept_mailing);
		
		mNextButton = (ProgressButton) view.findViewById(pl.tallatia.api.R.id.btn_next);
		mNextButton.setOnClickListener(mOnClickListener);

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		// 1005 is the request code used in startNextActivity, so this branch handles the terms
		// screen's result; any result other than RESULT_OK leaves this screen open.
		case 1005:
			
			if (resultCode == Activity.RESULT_OK) {
				
				// Passes RESULT_OK on to whatever started this activity before closing it.
				Activity activity = getActivity();		
				activity.setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
			
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}		
	}
	
	/**
	 * Stores the form in fields so that startNextActivity can use them after the asynchronous
	 * check finishes; the task itself receives only the e-mail.
	 */
	private void startRegister() {
		
		Activity activity = getActivity();
		
		mName = etName.getText().toString();
		mSurname = etSurname.getText().toString();		
		mEmail = etEmail.getText().toString();
		
		mAcceptMailing = cbAcceptMailing.isChecked();
		
		// All three text fields must be non-empty. The consent box is looked at only after this,
		// so an empty field is reported before an unticked box.
		if(!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mSurname) && !TextUtils.isEmpty(mEmail)) {
			
			// The personal-data consent box is required; the mailing box is optional.
			if(!mAcceptProcessingPersonalInfoCheckBox.isChecked()) {
				
				Toast.makeText(activity, R.string.upaidapi_processing_personal_info_not_accepted, Toast.LENGTH_LONG).show();
				
			} else {
				
				// A new task is created for each attempt, because an AsyncTask instance can be
				// executed only once.
				new CheckEmailTask(this).execute(mEmail);
			}
			
		} else {
			Toast.makeText(activity, R.string.upaidapi_fill_all_fields, Toast.LENGTH_LONG).show();
		}
	}
	
/**
 * Called only from the task's onPostExecute, after the e-mail was not reported as taken.
 */
private void startNextActivity() {
		
		StandardPrefs prefs = new StandardPrefs(getActivity());
		// The phone number is not part of this form; it comes from the stored preferences.
		String phone = prefs.getPhone();

		Intent intent = new Intent(getActivity(), TallatiaApiCreateAccountTermsActivity.class);
		intent.putExtra("email", mEmail);
		intent.putExtra("phone", phone);
		intent.putExtra("name", mName);
		intent.putExtra("surname", mSurname);	
		intent.putExtra("accept_mailing", mAcceptMailing);	
		// Started for a result so that onActivityResult can close this screen once the terms step
		// succeeds.
		startActivityForResult(intent, 1005);
	}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
		
		inflater.inflate(R.menu.upaidapi_menu_register_data, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
				case android.R.id.home: 	
					super.getActivity().onBackPressed();
					break;
				case R.id.upaidapi_menu_next:
					if(!mAsyncTaskWorking) {
						startRegister();
					}
				break;
			}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Takes the e-mail as its single parameter. It yields the response body on HTTP 200 and null
	 * otherwise; a non-empty result means the address is taken.
	 */
	private class CheckEmailTask extends AsyncTask<String, Integer, String> {

		private final String mAddress = "/users/uniq/email/";
		private String mHost;
		private String mEmail;
		/**
		 * Held weakly so a running request does not keep the fragment alive; each step reads it
		 * again and does nothing if it is gone.
		 */
		private WeakReference<TallatiaApiCreateAccountFragment> mWeakReference;

		public CheckEmailTask(TallatiaApiCreateAccountFragment fragment) {

			mWeakReference = new WeakReference<TallatiaApiCreateAccountFragment>(
					fragment);
		}

		@Override
		protected void onPreExecute() {			

			TallatiaApiCreateAccountFragment fragment = mWeakReference.get();

			if (fragment != null) {

				fragment.mAsyncTaskWorking = true;
				fragment.mNextButton.showProgress();
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);

				StandardPrefs prefs = new StandardPrefs(fragment.getActivity());

				// The test-environment preference chooses which of the two hosts the request goes
				// to.
				if (prefs.getTestEnvPreference()) {
					mHost = System.getProperty("beta.payments.example", "http://beta.payments.example");
				} else {
					mHost = System.getProperty("payments.example", "https://payments.example");
				}

			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			mEmail = params[0];
			String response = null;

			TallatiaApiCreateAccountFragment fragment = mWeakReference.get();

			if (fragment == null) {

				return null;
			}
			
			// The same address was checked before: report it as already taken
			if(fragment.mEmailLastChecked.equals(mEmail)) {
				
				return Integer.toString(1);
			}
			
			// Recorded before the request, so it stays set after a taken result and is cleared
			// only in onPostExecute when registration continues.
			fragment.mEmailLastChecked = mEmail;

			try {

				String address = mHost + mAddress + mEmail;

				// The user agent comes from the application object; addTestEnvCredentials is
				// applied to every request, whichever host was chosen.
				HttpGet httpGet = HttpEngine.createHttpGet(address, ((TallaTiaApiApplication)getActivity().getApplication()).getUserAgent());
				HttpEngine.addTestEnvCredentials(httpGet);

				HttpClient httpclient = HttpEngine.createHttpClient();

				try {

					HttpResponse serverResponse = httpclient.execute(httpGet);
					int statusCode = serverResponse.getStatusLine().getStatusCode();				
					HttpEntity entity = serverResponse.getEntity(); 
					
				    // A missing entity gives a null body, which onPostExecute treats like a free
				    // address.
				    if (entity == null) {
				        response = null;
				    } 
				    else {
				    	response = EntityUtils.toString(entity);
				    }

					// Only status 200 returns the body; any other status falls through to the
					// final return null, so registration continues.
					switch (statusCode) {
						case 200:
							return response;
	
						default:
							break;
					}
				} finally {

					// A new client is built for every call, and its connections are shut down in
					// every case, including when execute throws.
					httpclient.getConnectionManager().shutdown();
				}

			} catch (Exception e) { }

			// Reached on any non-200 status or any exception, and onPostExecute treats both as a
			// free address.
			return null;
		}


		@Override
		protected void onPostExecute(String response) {

			TallatiaApiCreateAccountFragment fragment = mWeakReference.get();

			if (fragment != null && fragment.getActivity() != null) {

				// Cleared before the result is judged, so Next works again after either outcome.
				fragment.mAsyncTaskWorking = false;
				fragment.mNextButton.hideProgress();
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);

				// Example: a 200 response with any non-empty body shows the taken message, while a
				// 404 or a 200 with an empty body goes on to the terms screen.
				if (response != null && response.length() > 0) {

					Toast.makeText(fragment.getActivity(), R.string.ef_create_acc_email_already_in_db, Toast.LENGTH_SHORT).show();

				} else {

					// Emptied so that a later attempt with the same address is checked against the
					// server again instead of being reported as taken.
					fragment.mEmailLastChecked = "";
					fragment.startNextActivity();
				}
				
			}
		}
	}
}
