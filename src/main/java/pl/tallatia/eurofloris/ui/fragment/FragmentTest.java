/*
 * Registers itself as the actual fragment of the host ActivityMenu and rebuilds the options menu,
 * then returns the view from FragmentBase without adding any view or state of its own.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.ui.activity.ActivityMenu;

public class FragmentTest extends FragmentBase {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((ActivityMenu) getActivity()).setActualFragment(this);
		SimpleLog.d("invalidate menu fragment");
		getActivity().supportInvalidateOptionsMenu();
		SimpleLog.d("invalidate menu fragment after");
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
