/*
 * Shows the static contact layout. On view creation it registers itself as the ActivityMenu's
 * current fragment and invalidates the options menu so that the action bar matches this screen.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.tallatia.eurofloris.ui.activity.ActivityMenu;
import pl.tallatia.euroflorist.R;

public class FragmentContact extends FragmentBase {

    public FragmentContact() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.ef_fragment_contact, container, false);

        ((ActivityMenu) getActivity()).setActualFragment(this);
        getActivity().supportInvalidateOptionsMenu();

        return root;
    }
}
