package pl.tallatia.api.mpm.ui.activity;

import android.os.Bundle;
import android.view.Window;

import pl.tallatia.euroflorist.R;

/**
 * Entry of a payment: hosts TallatiaApiLoginFragment (in its layout), which reads the amount,
 * item and merchant extras of this activity's intent and sets its result.
 */
public class TallatiaApiLoginActivity extends TallatiaApiBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Requested before super.onCreate and setContentView, which the platform requires.
    	requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upaidapi_activity_login);

        // Hidden until the fragment starts a request.
        setSupportProgressBarIndeterminateVisibility(false);
        // The fragment handles the up arrow as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

}
