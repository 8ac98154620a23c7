/*
 * Hosts secondary screens. The caller picks one with the selected_fragment int extra, using a
 * SelectedFragment value, and onCreate sets the matching title, creates the fragment, keeps it in
 * mActualFragment and commits it into the content frame on the back stack. The same choice decides
 * the options menu, and the save action is passed on to that fragment. Back presses, including the
 * up button, go only to mOnBackClickedListener, which is assigned from outside. The other extras
 * carry products, categories and user data under the keys below.
 */
package pl.tallatia.eurofloris.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.ui.fragment.FragmentBase;
import pl.tallatia.eurofloris.ui.fragment.FragmentBasket;
import pl.tallatia.eurofloris.ui.fragment.FragmentEditData;
import pl.tallatia.eurofloris.ui.fragment.FragmentPayReceiver;
import pl.tallatia.eurofloris.ui.fragment.FragmentPaySender;
import pl.tallatia.eurofloris.ui.fragment.FragmentPaySummary;
import pl.tallatia.eurofloris.ui.fragment.FragmentPayTicket;
import pl.tallatia.eurofloris.ui.fragment.FragmentProduct;
import pl.tallatia.eurofloris.ui.fragment.FragmentProducts;
import pl.tallatia.eurofloris.ui.util.OnBackClickedListener;
import pl.tallatia.euroflorist.R;

public class ActivityOther extends SherlockFragmentActivity {
	
	// klucze
	public static final String INTENT_EXTRA_SELECTED_FRAGMENT = "selected_fragment";
	public static final String INTENT_EXTRA_PRODUCTS_NAME = "products_name";
	public static final String INTENT_EXTRA_PRODUCTS_CATEGORY = "products_category";
	public static final String INTENT_EXTRA_EDIT_PRODUCT_OBJECT = "product_object";
	public static final String INTENT_EXTRA_EDIT_DATA_USER_OBJECT = "edit_data_user_object";
	public static final String INTENT_EXTRA_EDIT_DATA_AIM = "edit_data_aim";
	

	// przekazywanie fragmentow do aktywnosci
	public static class SelectedFragment {
		
		/**
		 * Values for INTENT_EXTRA_SELECTED_FRAGMENT start at 1, so the default 0 read in onCreate
		 * matches none of them and leaves a bare FragmentBase on screen.
		 */
		public static final int EDIT_DATA = 1;
		public static final int PRODUCTS = 2;
		public static final int PRODUCT = 3;
		public static final int BASKET = 4;
		public static final int PAY_RECEIVER = 5;
		public static final int PAY_TICKET = 6;
		public static final int PAY_SENDER = 7;
		public static final int PAY_SUMMARY = 8;

	}

	/**
	 * Values for INTENT_EXTRA_EDIT_DATA_AIM; only EDIT makes getEditDataFragment read a user
	 * object from the intent.
	 */
	public static class EditDataAim {

		public static final int ADD_SENDER = 0;
		public static final int ADD_RECEIVER = 1;
		public static final int EDIT = 2;

	}

	/**
	 * Receives every back press, including the up button, because onBackPressed calls it directly.
	 */
	public OnBackClickedListener mOnBackClickedListener;
	private int mSelectedFragment;

	/**
	 * The fragment committed by onCreate; menu actions that need a specific fragment type cast it.
	 */
	private FragmentBase mActualFragment;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		// Requested before setContentView, as window features must be; the indeterminate spinner
		// is then hidden until something turns it on.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_other);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setSupportProgressBarIndeterminateVisibility(false);

		mSelectedFragment = getIntent().getIntExtra(
				INTENT_EXTRA_SELECTED_FRAGMENT, 0);
		mActualFragment = new FragmentBase();
		switch (mSelectedFragment) {
		case SelectedFragment.EDIT_DATA:
			getSupportActionBar().setTitle(getString(R.string.ef_other_data_edit));
			mActualFragment = getEditDataFragment();
			break;
		case SelectedFragment.PRODUCTS:
			String category = getIntent().getStringExtra(
					INTENT_EXTRA_PRODUCTS_NAME);
			getSupportActionBar().setTitle(category);
			mActualFragment = getProductsFragment();
			break;
		// The product extra is required here, since its name becomes the title.
		case SelectedFragment.PRODUCT:
			Product product = (Product) getIntent().getSerializableExtra(
					INTENT_EXTRA_EDIT_PRODUCT_OBJECT);
			getSupportActionBar().setTitle(product.getName());
			mActualFragment = new FragmentProduct();
			break;
		case SelectedFragment.BASKET:
			getSupportActionBar().setTitle(getString(R.string.ef_other_basket));
			mActualFragment = new FragmentBasket();
			break;
		case SelectedFragment.PAY_RECEIVER:
			getSupportActionBar().setTitle(getString(R.string.ef_other_receiver_data));
			mActualFragment = new FragmentPayReceiver();
			break;
		case SelectedFragment.PAY_TICKET:
			getSupportActionBar().setTitle(getString(R.string.ef_other_add_ticket));
			mActualFragment = new FragmentPayTicket();
			break;
		case SelectedFragment.PAY_SENDER:
			getSupportActionBar().setTitle(getString(R.string.ef_other_sender_data));
			mActualFragment = new FragmentPaySender();
			break;
		case SelectedFragment.PAY_SUMMARY:
			getSupportActionBar().setTitle(getString(R.string.ef_other_payment_summary));
			mActualFragment = new FragmentPaySummary();
			break;
		}

		// Rebuilds the menu now that mSelectedFragment is known.
		invalidateOptionsMenu();

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Each launch commits exactly one fragment under the same back stack name.
		fragmentManager.beginTransaction()
				.replace(R.id.activity_other_content_frame, mActualFragment).addToBackStack("tag")
				.commit();
	}

	private FragmentBase getProductsFragment() {
		String category = getIntent().getStringExtra(
				INTENT_EXTRA_PRODUCTS_CATEGORY);
		SimpleLog.d("category = " + category);
		Bundle bundle = new Bundle();
		bundle.putString(INTENT_EXTRA_PRODUCTS_CATEGORY, category);

		return new FragmentProducts();
	}

	/**
	 * The aim defaults to ADD_RECEIVER when the extra is absent; the user object is taken from the
	 * intent only when the aim is EDIT.
	 */
	private FragmentBase getEditDataFragment() {

		Bundle bundle = new Bundle();
		int aim = getIntent()
				.getIntExtra(INTENT_EXTRA_EDIT_DATA_AIM, EditDataAim.ADD_RECEIVER);
		if (aim == EditDataAim.EDIT) {
			bundle.putSerializable(
					INTENT_EXTRA_EDIT_DATA_USER_OBJECT,
					getIntent().getSerializableExtra(
							INTENT_EXTRA_EDIT_DATA_USER_OBJECT));

		}
		SimpleLog.d("activity other edit data aim = " + aim);
		bundle.putInt(INTENT_EXTRA_EDIT_DATA_AIM,
				aim);
		
		return new FragmentEditData();
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		getSupportMenuInflater();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();

		// EDIT_DATA gets the menu with the save action; every other screen shares menu_other.
		switch (mSelectedFragment) {
		case SelectedFragment.EDIT_DATA:
			inflater.inflate(R.menu.menu_edit_data, menu);
			break;
		default:
			inflater.inflate(R.menu.menu_other, menu);
			break;
		}

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret;
		switch (item.getItemId()) {
		// Up is handled as back, so mOnBackClickedListener runs before the default handling.
		case android.R.id.home:
			onBackPressed();
			ret = super.onOptionsItemSelected(item);
			break;
		case R.id.action_basket:
			Prefs prefs = new Prefs(getApplicationContext());
			if (prefs.getProductsFromBasket().size() == 0) {

				Toast.makeText(
						getApplicationContext(),
						getString(R.string.ef_other_empty_basket),
						Toast.LENGTH_SHORT).show();
				ret = true;
			} else {

				// Starts a new ActivityOther on the basket screen even from the basket screen
				// itself, stacking another instance.
				Intent myIntent = new Intent(this, ActivityOther.class);
				myIntent.putExtra(INTENT_EXTRA_SELECTED_FRAGMENT,
						ActivityOther.SelectedFragment.BASKET);
				startActivity(myIntent);
				ret = true;
			}
			break;
		case R.id.action_home:

			// Starts ActivityMenu with no flags, so it opens on top of the current task.
			Intent intentHome = new Intent(this, ActivityMenu.class);
			startActivity(intentHome);
			ret = true;
			break;
		// Save exists only in menu_edit_data, which is inflated for EDIT_DATA; for that value
		// onCreate stored the FragmentEditData from getEditDataFragment, so the cast matches.
		case R.id.menu_action_save:
			((FragmentEditData)mActualFragment).menuSaveUserTemplate();
			ret = super.onOptionsItemSelected(item);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		mOnBackClickedListener.onBackClicked();
	}

}
