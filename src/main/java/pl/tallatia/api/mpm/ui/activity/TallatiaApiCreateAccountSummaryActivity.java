package pl.tallatia.api.mpm.ui.activity;

import android.os.Bundle;

import pl.tallatia.euroflorist.R;

public class TallatiaApiCreateAccountSummaryActivity extends TallatiaApiBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upaidapi_activity_create_account_summary);
		// The account exists once this screen shows; leaving it closes the chain with RESULT_OK.
		setResult(RESULT_OK);

		// No logout on this screen, as the account is still being created.
		mShowLogout = false;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
}
