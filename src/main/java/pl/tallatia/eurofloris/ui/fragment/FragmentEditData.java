/*
 * A form screen for creating or editing one UserTemplate (name, address, phone and either company
 * or email). onCreateView reads an "edit data aim" extra from the activity intent and hides the
 * field the template kind does not use. In edit mode it also fills the fields from a serialized
 * template. menuSaveUserTemplate validates the fields and then starts SaveTask, which builds a new
 * UserTemplate from the field texts and either adds it to or edits it in Prefs. mAllowToBack ties
 * the task to onBackClicked, and the activity is left once the save finishes.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.type.UserTemplate;
import pl.tallatia.eurofloris.ui.activity.ActivityOther;
import pl.tallatia.eurofloris.ui.util.OnBackClickedListener;
import pl.tallatia.eurofloris.ui.util.ValidateUserTemplate;
import pl.tallatia.eurofloris.ui.util.ZipCodeWatcher;
import pl.tallatia.euroflorist.R;

public class FragmentEditData extends FragmentBase implements OnBackClickedListener {

    private UserTemplate mUserTemplate = null;
    // 0 = new sender, 1 = new receiver, 2 = edit existing template
    private int mEditDataAim;

    private EditText mEditTextFirstName;
    private EditText mEditTextLastName;
    private EditText mEditTextCity;
    private EditText mEditTextPost;
    private EditText mEditTextAddress;
    private EditText mEditTextPhone;
    private EditText mEditTextCompany;
    private EditText mEditTextEmail;

    /**
     * False only while SaveTask runs, so back cannot leave the screen under the save.
     */
    private boolean mAllowToBack = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.ef_fragment_edit_data, container, false);

        mEditTextFirstName = (EditText) ret.findViewById(R.id.ef_fragment_edit_data_edittext_firstname);
        mEditTextLastName = (EditText) ret.findViewById(R.id.ef_fragment_edit_data_edittext_lastname);
        mEditTextCity = (EditText) ret.findViewById(R.id.ef_fragment_edit_data_edittext_city);
        mEditTextPost = (EditText) ret.findViewById(R.id.ef_fragment_edit_data_edittext_post);
        mEditTextAddress = (EditText) ret.findViewById(R.id.ef_fragment_edit_data_edittext_address);
        mEditTextPhone = (EditText) ret.findViewById(R.id.ef_fragment_edit_data_edittext_phone);
        mEditTextCompany = (EditText) ret.findViewById(R.id.ef_fragment_edit_data_edittext_company);
        mEditTextEmail = (EditText) ret.findViewById(R.id.ef_fragment_edit_data_edittext_email);

        // A missing extra falls back to ADD_RECEIVER, so a plain intent opens the receiver form.
        mEditDataAim = getActivity().getIntent().getIntExtra("edit_data_aim", ActivityOther.EditDataAim.ADD_RECEIVER);
        SimpleLog.d("edit data aim " + mEditDataAim);

        if (mEditDataAim == ActivityOther.EditDataAim.ADD_RECEIVER) {
            mEditTextEmail.setVisibility(View.GONE);
            // Nulling the reference marks the field as unused. initializeEditDataFields and
            // SaveTask check for null rather than for visibility, and ValidateUserTemplate
            // receives the null as well.
            mEditTextEmail = null;
        } else if (mEditDataAim == ActivityOther.EditDataAim.ADD_SENDER) {
            mEditTextCompany.setVisibility(View.GONE);
            mEditTextCompany = null;
        }
        // Checked separately from the branches above, since EDIT decides which field to hide from
        // the stored template's type rather than from the aim.
        if (mEditDataAim == ActivityOther.EditDataAim.EDIT) {
            mUserTemplate = (UserTemplate) getActivity().getIntent().getSerializableExtra("edit_data_user_object");
            // Any type other than RECEIVER hides company, the same as a new sender.
            if (mUserTemplate.getType() == UserTemplate.USER_TEMPLATE_TYPE.RECEIVER) {
                mEditTextEmail.setVisibility(View.GONE);
                mEditTextEmail = null;
            } else {
                mEditTextCompany.setVisibility(View.GONE);
                mEditTextCompany = null;
            }
            // Runs after the nulling, so only the field that is still visible is filled from the
            // template.
            initializeEditDataFields();
        }
        // The watcher is constructed for its effect on the postcode field, and its reference is
        // not kept.
        new ZipCodeWatcher(mEditTextPost);

        initializeOtherBackListener(this);
        return ret;
    }

    /**
     * Entry point for the save menu action. The validator is handed the same possibly null company
     * and email fields that the form hides.
     */
    public void menuSaveUserTemplate() {
        ValidateUserTemplate validateUserData = new ValidateUserTemplate(getActivity(), mEditTextFirstName,
                mEditTextLastName, mEditTextCity, mEditTextPost, mEditTextAddress, mEditTextPhone,
                mEditTextCompany, mEditTextEmail);
        if (!validateUserData.validate()) {
            Toast.makeText(getActivity(), R.string.ef_edit_data_correct_form, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Only reached after validation passes. The task uses the activity as context for
            // Prefs.
            new SaveTask(getActivity()).execute();
        }
    }

    private void initializeEditDataFields() {
        mEditTextFirstName.setText(mUserTemplate.getFirstname());
        mEditTextLastName.setText(mUserTemplate.getLastname());
        mEditTextCity.setText(mUserTemplate.getCity());
        mEditTextPost.setText(mUserTemplate.getPostcode());
        mEditTextAddress.setText(mUserTemplate.getAddress());
        mEditTextPhone.setText(mUserTemplate.getPhone());
        // Null here means the field was hidden for this template type in onCreateView.
        if (mEditTextCompany != null) {
            mEditTextCompany.setText(mUserTemplate.getCompany());
        }
        if (mEditTextEmail != null) {
            mEditTextEmail.setText(mUserTemplate.getEmail());
        }
    }

    @Override
    public void onBackClicked() {
        // While a save is running, the activity is not finished and a short toast is shown
        // instead.
        if (mAllowToBack) {
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), "Czekaj no", Toast.LENGTH_SHORT).show();
        }
    }

    private class SaveTask extends AsyncTask<Void, Void, Void> {

        private Context context;

        public SaveTask(Context context) {
            this.context = context;
        }

        /**
         * Runs on the UI thread before doInBackground, so back is blocked before any Prefs write
         * starts.
         */
        @Override
        protected void onPreExecute() {
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
            mAllowToBack = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            long date;
            UserTemplate.USER_TEMPLATE_TYPE type;
            // Editing keeps the stored getLastEdit value and type. Adding stamps the current time
            // in milliseconds, so an edited template keeps the timestamp it had when first saved.
            if (mEditDataAim == ActivityOther.EditDataAim.EDIT) {
                date = mUserTemplate.getLastEdit();
                type = mUserTemplate.getType();
            } else {
                date = System.currentTimeMillis();
                SimpleLog.d("edit data aim " + mEditDataAim);
                // Every aim other than ADD_RECEIVER is saved as SENDER here, which includes an
                // unexpected value.
                if (mEditDataAim == ActivityOther.EditDataAim.ADD_RECEIVER) {
                    type = UserTemplate.USER_TEMPLATE_TYPE.RECEIVER;
                    SimpleLog.d("edit data aim receiver");
                } else {
                    type = UserTemplate.USER_TEMPLATE_TYPE.SENDER;
                    SimpleLog.d("edit data aim sender");
                }
            }
            String strCompany;
            // A hidden company field is stored as an empty string, not null. The same applies to
            // email below.
            if (mEditTextCompany == null) {
                strCompany = "";
            } else {
                strCompany = mEditTextCompany.getText().toString();
            }

            String strEmail;
            if (mEditTextEmail == null) {
                strEmail = "";
            } else {
                strEmail = mEditTextEmail.getText().toString();
            }
            // The argument order has address before city, which differs from the field order
            // above.
            UserTemplate userTemplate = new UserTemplate(
                    type,
                    mEditTextFirstName.getText().toString(),
                    mEditTextLastName.getText().toString(),
                    mEditTextAddress.getText().toString(),
                    mEditTextCity.getText().toString(),
                    mEditTextPost.getText().toString(),
                    mEditTextPhone.getText().toString(),
                    strCompany,
                    strEmail,
                    date);
            Prefs pre = new Prefs(context);
            // EDIT replaces the template through editUserTemplate. Both add aims append through
            // addUserTemplate.
            if (mEditDataAim == ActivityOther.EditDataAim.EDIT) {
                SimpleLog.d("edit data");
                pre.editUserTemplate(userTemplate);
            } else {
                SimpleLog.d("add data");
                pre.addUserTemplate(userTemplate);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            // The flag is reset before onBackPressed, so if that call reaches onBackClicked it
            // finishes the activity instead of showing the wait toast.
            mAllowToBack = true;
            Toast.makeText(getActivity(), R.string.ef_edit_data_saved,
                    Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }

    }
}
