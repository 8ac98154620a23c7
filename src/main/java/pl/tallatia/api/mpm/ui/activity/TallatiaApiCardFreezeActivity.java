/*
 * Screen for freezing a card. It shows its layout with an action-bar progress spinner, hidden at
 * start, and an up button that acts as back.
 */
package pl.tallatia.api.mpm.ui.activity;

import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.view.MenuItem;

import pl.tallatia.euroflorist.R;

public class TallatiaApiCardFreezeActivity extends TallatiaApiBaseActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Android requires the window feature to be requested before super.onCreate and
    	// setContentView add content.
    	requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upaidapi_activity_card_freeze);
        
        setSupportProgressBarIndeterminateVisibility(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Up is treated as a back press, and false is returned afterwards.
        case android.R.id.home:
            onBackPressed();
            return false;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
}
