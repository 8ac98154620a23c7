/*
 * Lists the saved user templates of one kind, senders or receivers, chosen by the integer aim that
 * newInstance puts in the arguments. onCreateView reads the aim and maps it to a template type,
 * and the list is then loaded from Prefs into a PersonsAdapter. onResume loads the list again, so
 * changes made elsewhere show when the page comes back. Tapping a row opens ActivityOther in edit
 * mode with the tapped template attached, and the back action finishes the host activity.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.type.UserTemplate;
import pl.tallatia.eurofloris.ui.activity.ActivityOther;
import pl.tallatia.eurofloris.ui.util.OnBackClickedListener;
import pl.tallatia.euroflorist.R;

public class FragmentSettingsPage extends FragmentBase implements OnBackClickedListener {

    private ListView mListView;
    private PersonsAdapter mAdapter;
    private ArrayList<UserTemplate> mUserTemplates;
    private int mAim;

    /**
     * Stores the aim under the key that onCreateView reads. Pages must therefore be created here
     * or with an equal arguments bundle; without arguments, getArguments returns null and
     * onCreateView fails.
     */
    public static final FragmentSettingsPage newInstance(int aim) {
        Bundle b = new Bundle();
        b.putInt("edit_data_aim", aim);
        FragmentSettingsPage fragment = new FragmentSettingsPage();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ef_fragment_settings_page, container, false);

        mListView = (ListView) root.findViewById(R.id.ef_fragment_settings_page_listview);

        // Must be read before initListView, which picks the template type from it.
        mAim = getArguments().getInt("edit_data_aim");

        SimpleLog.d("setting page oncreate view");
        initListView();
        initializeMenuBackListener(this);

        return root;
    }

    private void initListView() {

        UserTemplate.USER_TEMPLATE_TYPE type;

        // Only ADD_SENDER selects senders; every other aim value, EDIT included, lists receivers.
        if (mAim == ActivityOther.EditDataAim.ADD_SENDER) {
            type = UserTemplate.USER_TEMPLATE_TYPE.SENDER;
        } else {
            type = UserTemplate.USER_TEMPLATE_TYPE.RECEIVER;
        }

        Prefs prefs = new Prefs(getActivity());

        // Each call reads Prefs afresh and replaces this field. The click listener below reads the
        // field at click time, so it indexes the most recently loaded list.
        mUserTemplates = prefs.getUserTemplates(type);

        mAdapter = new PersonsAdapter(getActivity(), mUserTemplates);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityOther.class);
                intent.putExtra("selected_fragment", ActivityOther.SelectedFragment.EDIT_DATA);
                intent.putExtra("edit_data_aim", ActivityOther.EditDataAim.EDIT); //start edit mode
                // The position indexes the same list the adapter was given, so it matches the
                // tapped row.
                intent.putExtra("edit_data_user_object", mUserTemplates.get(position));

                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume. On first display this runs right after the load in
        // onCreateView, so the list is read twice.
        initListView();
    }

    @Override
    public void onBackClicked() {
        getActivity().finish();
    }

    private static class ViewHolder {
        TextView userName;
    }

    /**
     * Binds each template to a row that shows the first name and last name separated by a space.
     * Row views are reused through a ViewHolder stored as the view tag.
     */
    private class PersonsAdapter extends ArrayAdapter<UserTemplate> {

        private final LayoutInflater mInflater;
        private final ArrayList<UserTemplate> mUserTemplates;
        private Activity mActivity;

        public PersonsAdapter(Activity activity, ArrayList<UserTemplate> objects) {
            super(activity, R.layout.ef_list_item_settings, objects);

            // The inflater comes from the enclosing fragment's activity, not from the constructor
            // parameter.
            mInflater = FragmentSettingsPage.this.getActivity().getLayoutInflater();
            mActivity = activity;
            mUserTemplates = objects;

            SimpleLog.d("adapter user templates size " + objects.size());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // With an empty list, the given convertView is returned untouched, and it may be null.
            if (mUserTemplates.size() > 0) {

                ViewHolder holder;
                final UserTemplate template = mUserTemplates.get(position);

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.ef_list_item_settings, parent, false);

                    holder = new ViewHolder();
                    holder.userName = (TextView) convertView
                            .findViewById(R.id.ef_list_item_textview_name);

                    convertView.setTag(holder);
                } else {
                    // Recycled rows were all inflated in the branch above, so their tag is a
                    // ViewHolder.
                    holder = (ViewHolder) convertView.getTag();
                }

                // Plain string concatenation, so a null last name appends the text null after the
                // space.
                holder.userName.setText(template.getFirstname() + " " + template.getLastname());
            }

            return convertView;
        }
    }
}
