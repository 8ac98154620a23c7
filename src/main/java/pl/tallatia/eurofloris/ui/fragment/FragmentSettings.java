/*
 * Shows two swipeable settings tabs: saved senders at index 0 and saved receivers at index 1. Each
 * tab is a FragmentSettingsPage that the inner adapter builds with the matching aim. When the view
 * is created, the fragment registers itself with the host ActivityMenu and rebuilds the options
 * menu. The page listener stores the selected index in mActualAim, and menuSettingsAdd later
 * passes that index to ActivityOther as the edit aim, so the add action depends on the tab last
 * selected.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.ui.activity.ActivityMenu;
import pl.tallatia.eurofloris.ui.activity.ActivityOther;
import pl.tallatia.eurofloris.ui.util.OnBackClickedListener;
import pl.tallatia.euroflorist.R;

public class FragmentSettings extends FragmentBase implements
		OnBackClickedListener {

	private TabsPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private FragmentSettingsPage fragmentSettingsPageSenders;
	private FragmentSettingsPage fragmentSettingsPageReceivers;
	/**
	 * Index of the last selected tab. It keeps the int default of 0, the senders tab, until the
	 * user changes pages.
	 */
	private int mActualAim;

	public class TabsPagerAdapter extends FragmentStatePagerAdapter {

		public TabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Each call builds a new page and overwrites the matching field, so the fields hold
		 * whichever instance the pager created last. Any index other than 1 falls back to the
		 * senders page.
		 */
		@Override
		public Fragment getItem(int index) {

			Fragment fragment = null;
			SimpleLog.d("get item for " + index);

			switch (index) {
			case 0:
				fragmentSettingsPageSenders = FragmentSettingsPage.newInstance(ActivityOther.EditDataAim.ADD_SENDER);
				fragment = fragmentSettingsPageSenders;
				break;
			case 1:
				fragmentSettingsPageReceivers = FragmentSettingsPage.newInstance(ActivityOther.EditDataAim.ADD_RECEIVER);
				fragment = fragmentSettingsPageReceivers;
				break;
			default:
				fragmentSettingsPageSenders = FragmentSettingsPage.newInstance(ActivityOther.EditDataAim.ADD_SENDER);
				fragment = fragmentSettingsPageSenders;
				break;
			}
			
			return fragment;
		}

		@Override
		public int getCount() {
			// get item count - equal to number of tabs
			return 2;
		}

		/**
		 * Titles follow the same index order as getItem, and any other position gets the senders
		 * title.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			String result = "";
			switch (position) {
			case 0:
				result = getString(R.string.ef_settings_saved_senders_capital);
				break;

			case 1:
				result = getString(R.string.ef_settings_saved_receivers_capital);
				break;

			default:
				result = getString(R.string.ef_settings_saved_senders_capital);
				break;
			}

			return result;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ef_fragment_settings, container,
				false);

		((ActivityMenu) getActivity()).setActualFragment(this);
		// The cast above requires the host to be an ActivityMenu, or it throws ClassCastException.
		// The options menu is rebuilt only after this fragment has been registered as the actual
		// one.
		getActivity().supportInvalidateOptionsMenu();

		mViewPager = (ViewPager) root.findViewById(R.id.ef_fragment_settings_pager);

		// initPager uses mViewPager, so it must run after the lookup above.
		initPager();

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initPager() {

		// The child fragment manager ties the pages to this fragment's lifecycle rather than to
		// the activity's.
		mAdapter = new TabsPagerAdapter(getChildFragmentManager());

		// There are only two pages and the limit is 1, so the page next to the visible one is
		// kept, and both pages stay alive while the pager is shown.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(mAdapter);
		
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				SimpleLog.d("page selected " + position);
				mAdapter.notifyDataSetChanged();
				// The raw page index is stored. menuSettingsAdd sends it unchanged as the edit
				// aim, so after a swipe to the receivers tab it sends 1.
				mActualAim = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	private void initFragments() {

		Bundle b = new Bundle();
		b.putInt("edit_data_aim", ActivityOther.EditDataAim.ADD_SENDER);
		fragmentSettingsPageSenders = new FragmentSettingsPage();
		fragmentSettingsPageSenders.setArguments(b);

		Bundle b2 = new Bundle();
		b2.putInt("edit_data_aim", ActivityOther.EditDataAim.ADD_RECEIVER);
		fragmentSettingsPageReceivers = new FragmentSettingsPage();
		fragmentSettingsPageReceivers.setArguments(b2);
	}

	/**
	 * Opens ActivityOther on the edit-data screen and passes the selected tab index under the same
	 * extra key the pages use for their aim.
	 */
	public void menuSettingsAdd() {

		Intent intent = new Intent(getActivity(), ActivityOther.class);
		intent.putExtra("selected_fragment", ActivityOther.SelectedFragment.EDIT_DATA);
		
		SimpleLog.d("mActual aim " + mActualAim);
		
		intent.putExtra("edit_data_aim", mActualAim);

		startActivity(intent);
	}

	@Override
	public void onBackClicked() {
		// Back on this screen finishes the whole host activity instead of popping the fragment.
		getActivity().finish();
	}
}
