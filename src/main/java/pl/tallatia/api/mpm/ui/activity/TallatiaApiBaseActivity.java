package pl.tallatia.api.mpm.ui.activity;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

/**
 * Base of the payment SDK's activities. Menu items belong to the fragments, which handle them
 * (logout included); the base only hides logout where no session exists yet, and takes the up
 * arrow back on a screen without fragments, where nothing else would handle it.
 */
public class TallatiaApiBaseActivity extends SherlockFragmentActivity {

	/**
	 * Set to false by subclasses (after setContentView) to hide the logout menu item.
	 */
	protected boolean mShowLogout = true;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!mShowLogout) {
			MenuItem logout = menu.findItem(pl.tallatia.api.R.id.upaidapi_menu_logout);
			if (logout != null) {
				logout.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && !hasFragments()) {
			onBackPressed();
			return true;
		}
		// Not consumed, so the fragments get the item next.
		return super.onOptionsItemSelected(item);
	}

	private boolean hasFragments() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment.isAdded()) {
					return true;
				}
			}
		}
		return false;
	}

}
