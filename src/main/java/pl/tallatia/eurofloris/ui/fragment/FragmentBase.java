package pl.tallatia.eurofloris.ui.fragment;

import com.actionbarsherlock.app.SherlockFragment;

import pl.tallatia.eurofloris.ui.activity.ActivityMenu;
import pl.tallatia.eurofloris.ui.activity.ActivityOther;
import pl.tallatia.eurofloris.ui.util.OnBackClickedListener;

/**
 * Base fragment that lets subclasses hand a back-press listener to their host activity.
 */
public class FragmentBase extends SherlockFragment {

    /**
     * Allows to initialize callback from Fragment to Activity, which is used to modify activity's behaviour
     * @param onBackClickedListener to set back listener
     */
    protected void initializeMenuBackListener(OnBackClickedListener onBackClickedListener) {

        ((ActivityMenu) getActivity()).mOnBackClickedListener = onBackClickedListener;
    }

    /**
     * Allows to initialize callback from Fragment to Activity, which is used to modify activity's behaviour
     * @param onBackClickedListener to set back listener
     */
    protected void initializeOtherBackListener(OnBackClickedListener onBackClickedListener) {

        ((ActivityOther) getActivity()).mOnBackClickedListener = onBackClickedListener;
    }
}
