package pl.tallatia.api.mpm.ui.activity;

import android.os.Bundle;
import android.view.Window;

import pl.tallatia.euroflorist.R;

public class TallatiaApiPaymentActivity extends TallatiaApiBaseActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Requested before super.onCreate and content; without it the spinner calls below would
    	// have no indicator to show.
    	TallatiaApiPaymentActivity.this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upaidapi_activity_payment);
        TallatiaApiPaymentActivity.this.setSupportProgressBarIndeterminateVisibility(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

}
