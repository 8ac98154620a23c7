/*
 * Hosts the main screen: a left navigation drawer whose rows choose what fills the content frame,
 * plus an action bar whose menu and title follow that choice. onCreate builds the drawer and its
 * toggle and shows FragmentMenu. A drawer tap goes through selectItem, which swaps the fragment or
 * starts an external intent, records the position in mSelectedFragment and invalidates the options
 * menu so onCreateOptionsMenu rebuilds it for that position. mActualFragment changes only through
 * setActualFragment and decides the home icon and where the settings add action goes. Back must be
 * pressed twice within CLICKED_INTERVAL to leave for the home screen.
 */
package pl.tallatia.eurofloris.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.ui.fragment.CheckInetConnectionTask;
import pl.tallatia.eurofloris.ui.fragment.FragmentAboutApp;
import pl.tallatia.eurofloris.ui.fragment.FragmentBase;
import pl.tallatia.eurofloris.ui.fragment.FragmentContact;
import pl.tallatia.eurofloris.ui.fragment.FragmentMenu;
import pl.tallatia.eurofloris.ui.fragment.FragmentMyOrders;
import pl.tallatia.eurofloris.ui.fragment.FragmentRegulations;
import pl.tallatia.eurofloris.ui.fragment.FragmentSettings;
import pl.tallatia.eurofloris.ui.fragment.FragmentTest;
import pl.tallatia.eurofloris.ui.util.MenuUtil;
import pl.tallatia.eurofloris.ui.util.OnBackClickedListener;
import pl.tallatia.euroflorist.R;

public class ActivityMenu extends SherlockFragmentActivity {
	
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	/**
	 * Flipped by the up-button branch of onOptionsItemSelected, which reads it to choose between
	 * opening and closing the drawer, and cleared by selectItem, which closes the drawer.
	 */
	private boolean mIsShowDrawer = false;
	/**
	 * Starts equal to DrawerPositionId.ABOUT_APP, so the first menu build takes the default branch
	 * and inflates the main menu.
	 */
	private int mSelectedFragment = 6;

	private String[] mMenus;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private Prefs prefs;

	/**
	 * Changed only through setActualFragment and may be null until the setter is called; read for
	 * the home icon, the home action and the settings add action.
	 */
	private SherlockFragment mActualFragment;

	public OnBackClickedListener mOnBackClickedListener;

	/**
	 * Double-press-to-exit state: backClicked marks an armed first press and clickedTime holds its
	 * time in milliseconds.
	 */
	private boolean backClicked = false;
	private long clickedTime = 0;
	/**
	 * Window in milliseconds within which a second back press leaves the app.
	 */
	private static final int CLICKED_INTERVAL = 2500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		new CheckInetConnectionTask(this).execute();

		// Both titles start as the activity title; mTitle later follows the selected screen, while
		// mDrawerTitle is what shows while the drawer is open.
		mTitle = mDrawerTitle = getTitle();

		mMenus = getResources().getStringArray(R.array.drawer_list);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		prefs = new Prefs(getApplicationContext());

		// Icons are indexed by drawer position in DrawerPositionId order, MY_ORDERS 0 to ABOUT_APP
		// 6; drawer_list must not have more entries than this, since the adapter reads
		// imageId[position].
		Integer[] imageId = { R.drawable.ic_moje_zamowienia,
				R.drawable.ic_ustawienia, R.drawable.ic_kontakt,
				R.drawable.ic_facebook, R.drawable.ic_regulamin,
				R.drawable.ic_mastercard, R.drawable.ic_aplikacja };

		DrawerListAdapter adapter = new DrawerListAdapter(this, mMenus,
				imageId);

		mDrawerList.setAdapter(adapter);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// The toggle swaps the action bar title when the drawer finishes opening or closing, and
		// restores mTitle on close so a title set while the drawer was open still shows.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.euroflorisapptheme_ic_navigation_drawer,
				R.string.drawer_open, R.string.drawer_close) {
			
			@Override
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Only on a fresh start: after recreation the fragment manager restores the previous
		// content fragment, and replacing it here would throw it away.
		if (savedInstanceState == null) {
			SherlockFragment fragment = new FragmentMenu();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
		}
	}

	/**
	 * Runs on first display and again after each invalidateOptionsMenu call from selectItem, so
	 * the menu resource follows mSelectedFragment; both menu resources must contain action_home,
	 * because the findItem result is used without a null check.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		switch (mSelectedFragment) {
		case DrawerPositionId.SETTINGS:
			inflater.inflate(R.menu.menu_settings, menu);
			break;
		default:
			inflater.inflate(R.menu.activity_main, menu);
			break;
		}

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.ef));
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		SimpleLog.d("invalidate menu");
		// The home icon uses the alternate drawable while the main menu fragment is current and
		// the regular one otherwise.
		if (mActualFragment != null && mActualFragment instanceof FragmentMenu) {
			menu.findItem(R.id.action_home).setIcon(R.drawable.domek_n);
			SimpleLog.d("invalidate menu isinstance");
		} else {
			menu.findItem(R.id.action_home).setIcon(R.drawable.domek);
			SimpleLog.d("invalidate menu not instance");
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		getSupportMenuInflater();
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret;
		switch (item.getItemId()) {
		// The up button toggles the drawer itself: the first tap opens it and shows mDrawerTitle,
		// the next closes it and restores mTitle.
		case android.R.id.home:

			if (mIsShowDrawer) {
				getSupportActionBar().setTitle(mTitle);
				mDrawerLayout.closeDrawer(Gravity.LEFT);
				mIsShowDrawer = false;
			} else {
				getSupportActionBar().setTitle(mDrawerTitle);
				mDrawerLayout.openDrawer(Gravity.LEFT);
				mIsShowDrawer = true;
			}
			ret = true;
			break;
		case R.id.action_home:
			SimpleLog.d("menu home clicked");
			// Goes back to the main menu only when some other fragment is current; with
			// mActualFragment still null nothing happens. mSelectedFragment becomes -1, the
			// DrawerPositionId.MENU value, so the next menu build uses the main menu.
			if (mActualFragment != null && !(mActualFragment instanceof FragmentMenu)) {
				SherlockFragment fragment = new FragmentMenu();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, fragment).commit();
				SimpleLog.d("menu home clicked update view");
				mSelectedFragment = DrawerPositionId.MENU;
				mTitle = getTitle();
				getSupportActionBar().setTitle(mTitle);
			}
			ret = true;
			break;
		case R.id.action_basket:
			// An empty basket only shows a toast; otherwise ActivityOther opens on the basket
			// screen.
			Prefs prefs = new Prefs(getApplicationContext());
			if (prefs.getProductsFromBasket().size() == 0) {

				Toast.makeText(getApplicationContext(), "Koszyk jest pusty",
						Toast.LENGTH_SHORT).show();
				ret = true;
			} else {
				Intent myIntent = new Intent(this, ActivityOther.class);
				myIntent.putExtra(ActivityOther.INTENT_EXTRA_SELECTED_FRAGMENT, ActivityOther.SelectedFragment.BASKET);
				startActivity(myIntent);
				ret = true;
			}

			break;
		// This item exists only in menu_settings, which is inflated only while mSelectedFragment
		// is SETTINGS; the cast relies on mActualFragment being a FragmentSettings at that point.
		case R.id.menu_action_settings_add:
			((FragmentSettings)mActualFragment).menuSettingsAdd();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;

	}

	@SuppressWarnings("deprecation")
	private void selectItem(int position) {

		FragmentManager fragmentManager = getSupportFragmentManager();

		SherlockFragment fragment = new FragmentBase();

		switch (position) {
		case DrawerPositionId.MY_ORDERS:
			fragment = new FragmentMyOrders();
			break;
		case DrawerPositionId.SETTINGS:
			fragment = new FragmentSettings();
			break;
		case DrawerPositionId.CONTACT:
			fragment = new FragmentContact();
			break;
		case DrawerPositionId.REGULATIONS:
			fragment = new FragmentRegulations();
			break;
		case DrawerPositionId.ABOUT_APP:
			fragment = new FragmentAboutApp();
			break;
		case DrawerPositionId.FACEBOOK:
			startActivity(MenuUtil.getOpenFacebookIntent(getApplicationContext()));
			break;
		case DrawerPositionId.ABOUT_MASTERCARD:
			Intent intent = MenuUtil.getOpenMcmIntent(getApplicationContext());
			startActivity(intent);
			break;
		default:
			fragment = new FragmentTest();
			break;
		}

		// Recorded even for the two intent positions, so the rebuilt menu follows the tapped row.
		mSelectedFragment = position;
		if (position != DrawerPositionId.FACEBOOK && position != DrawerPositionId.ABOUT_MASTERCARD) {
			fragmentManager.beginTransaction()
			.replace(R.id.content_frame, fragment).commit();
		}
		// Position 100 gets the fixed title; other screen positions take their drawer label, e.g.
		// position 2 shows mMenus[2].
		if (position == 100) {
			setTitle("Eurofloris");
		} else if (position != DrawerPositionId.FACEBOOK && position != DrawerPositionId.ABOUT_MASTERCARD) {
			setTitle(mMenus[position]);
		}
		
		// Runs for every position, so the drawer always closes and the options menu is rebuilt for
		// the new mSelectedFragment.
		mDrawerLayout.closeDrawer(mDrawerList);
		mIsShowDrawer = false;
		invalidateOptionsMenu();
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	@SuppressWarnings("deprecation")
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle's indicator with the drawer once the layout has restored its own state.
		mDrawerToggle.syncState();
	}

	@Override
	public void onBackPressed() {
		if (backClicked) {
			if (System.currentTimeMillis() - clickedTime < CLICKED_INTERVAL) {
				backClicked = false;
				closeApp();
			} else {
				makeClicked();
			}
		} else {
			makeClicked();
		}
	}

	private void closeApp() {
		// Brings up the home screen instead of finishing, so this activity stays in its task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void makeClicked() {
		backClicked = true;
		Toast.makeText(getApplicationContext(),
				"Naciśnij przycisk powrotu ponownie aby wyjść z aplikacji",
				Toast.LENGTH_SHORT).show();
		clickedTime = System.currentTimeMillis();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the toggle can reload its indicator for the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	public void changeSelectedItem(int position, boolean value) {
		mDrawerList.setItemChecked(position, value);
	}

	public void cleanSelectedOnList() {
		// Unchecks every row, leaving no drawer item highlighted.
		for (int i = 0; i < mDrawerList.getCount(); i++) {
			changeSelectedItem(i, false);
		}
	}

	/**
	 * Drawer row indices, in the same order as the icon array in onCreate; MENU, -1, marks the
	 * main menu fragment, which has no row.
	 */
	public static class DrawerPositionId {
		public static final int MENU = -1;
		public static final int MY_ORDERS = 0;
		public static final int SETTINGS = 1;
		public static final int CONTACT = 2;
		public static final int FACEBOOK = 3;
		public static final int REGULATIONS = 4;
		public static final int ABOUT_MASTERCARD = 5;
		public static final int ABOUT_APP = 6;
	}

	public class DrawerListAdapter extends ArrayAdapter<String> {
		private final Activity context;
		private final String[] titles;
		private final Integer[] imageId;

		public DrawerListAdapter(Activity context, String[] titles,
				Integer[] imageId) {
			super(context, R.layout.drawer_list_item, titles);
			this.context = context;
			this.titles = titles;
			this.imageId = imageId;
		}

		/**
		 * Inflates a new row on every call without reusing view, then fills its title and icon
		 * from the same position index.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View rowView = inflater.inflate(R.layout.drawer_list_item, null,
					true);

			TextView txtTitle = (TextView) rowView
					.findViewById(R.id.drawer_list_item_text);
			ImageView imageView = (ImageView) rowView
					.findViewById(R.id.drawer_list_item_image);
			txtTitle.setText(titles[position]);

			imageView.setImageResource(imageId[position]);
			return rowView;

		}
	}

	public SherlockFragment getActualFragment() {
		return mActualFragment;
	}

	public void setActualFragment(SherlockFragment actualFragment) {
		mActualFragment = actualFragment;
	}
}
