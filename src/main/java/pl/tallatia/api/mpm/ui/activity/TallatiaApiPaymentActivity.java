/*
 * Payment screen. It shows its layout with an action-bar progress spinner, hidden at start, and an
 * up button.
 */
package pl.tallatia.api.mpm.ui.activity;

import android.os.Bundle;
import android.view.Window;

import pl.tallatia.euroflorist.R;

public class TallatiaApiPaymentActivity extends TallatiaApiBaseActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Requested before any content is added, as Android requires.
    	requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upaidapi_activity_payment);
        setSupportProgressBarIndeterminateVisibility(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // There is no onOptionsItemSelected override here, so up presses go to the base class.
        getSupportActionBar().setHomeButtonEnabled(true);
    }

}
