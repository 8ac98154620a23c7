/*
 * Account terms screen. It shows its layout, sets mShowLogout to false and enables the action-bar
 * up button.
 */
package pl.tallatia.api.mpm.ui.activity;

import android.os.Bundle;

import pl.tallatia.euroflorist.R;

public class TallatiaApiCreateAccountTermsActivity extends TallatiaApiBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upaidapi_activity_create_account_terms);

		mShowLogout = false;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	
}
