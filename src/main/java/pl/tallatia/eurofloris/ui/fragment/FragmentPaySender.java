/*
 * Collects the payment sender's name, address, phone and e-mail, prefilled from a sender already
 * stored for the current payment. On Next it validates the form, builds a SENDER UserTemplate,
 * stores it as the payment sender and opens the pay summary screen in ActivityOther. Saved sender
 * templates can be picked through SelectUserDialog, which is built over the same EditTexts. When
 * no saved templates exist, the picker row is hidden. The shared state is mDialog: whether it is
 * null, holds a new template or an edited one decides whether the user is offered to add a
 * template, to overwrite one, or neither before moving on.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import pl.tallatia.api.util.HoloDialog;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.type.UserTemplate;
import pl.tallatia.eurofloris.ui.activity.ActivityOther;
import pl.tallatia.eurofloris.ui.util.OnBackClickedListener;
import pl.tallatia.eurofloris.ui.util.SelectUserDialog;
import pl.tallatia.eurofloris.ui.util.ValidateUserTemplate;
import pl.tallatia.eurofloris.ui.util.ZipCodeWatcher;
import pl.tallatia.euroflorist.R;

public class FragmentPaySender extends FragmentBase implements OnBackClickedListener {

    private Button mButtonNext;
    private EditText mEditTextFirstName;
    private EditText mEditTextLastName;
    private EditText mEditTextAddress;
    private EditText mEditTextCity;
    private EditText mEditTextPost;
    private EditText mEditTextPhone;
    private EditText mEditTextEmail;
    private boolean mAsyncTaskWorking = false;
    /**
     * Assigned only in onCreateView when sender templates exist and in setPaymentDataIfExist;
     * otherwise it stays null, which the Next handler treats the same as a new template.
     */
    private SelectUserDialog mDialog;
    private ImageButton mImageButtonSelectUser;
    private RelativeLayout mRelativeLayoutForSelectUser;

    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ef_fragment_paysender, container, false);

        mEditTextFirstName = (EditText)root.findViewById(R.id.ef_fragment_paysender_edittext_firstname);
        mEditTextLastName = (EditText)root.findViewById(R.id.ef_fragment_paysender_edittext_lastname);
        mEditTextCity = (EditText)root.findViewById(R.id.ef_fragment_paysender_edittext_city);
        mEditTextPost = (EditText)root.findViewById(R.id.ef_fragment_paysender_edittext_post);
        mEditTextAddress =  (EditText)root.findViewById(R.id.ef_fragment_paysender_edittext_address);
        mEditTextPhone = (EditText)root.findViewById(R.id.ef_fragment_paysender_edittext_phone);
        mEditTextEmail = (EditText)root.findViewById(R.id.ef_fragment_paysender_edittext_email);
        mButtonNext = (Button)root.findViewById(R.id.ef_fragment_paysender_buttton_next);
        mButtonNext.setOnClickListener(mOnClickListener);
        mImageButtonSelectUser = (ImageButton)root.findViewById(R.id.ef_fragment_paysender_imagebutton_selection);
        mImageButtonSelectUser.setOnClickListener(mOnClickListener);
        mRelativeLayoutForSelectUser = (RelativeLayout)root.findViewById(R.id.ef_fragment_paysender_relativelayout_select_user);
        initializeOtherBackListener(this);
        new ZipCodeWatcher(mEditTextPost);
        Prefs prefs = new Prefs(getActivity());
        // With no saved sender templates the picker row is hidden and mDialog is left null here,
        // though setPaymentDataIfExist may still create one.
        if (prefs.getUserTemplates(UserTemplate.USER_TEMPLATE_TYPE.SENDER).size() == 0){
            mRelativeLayoutForSelectUser.setVisibility(View.GONE);
        }
        else {
            mDialog = new SelectUserDialog(mEditTextFirstName, mEditTextLastName, mEditTextCity, mEditTextPost, mEditTextAddress, mEditTextPhone, null, mEditTextEmail);
        }
        // Runs after the template check, so a stored payment sender fills the fields and replaces
        // any mDialog created just above.
        setPaymentDataIfExist();
        return root;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mAsyncTaskWorking) {
                if (v == mButtonNext) {
                    ValidateUserTemplate validate = new ValidateUserTemplate(getActivity(), mEditTextFirstName, mEditTextLastName,
                            mEditTextCity, mEditTextPost, mEditTextAddress, mEditTextPhone, null, mEditTextEmail);
                    // When validate() returns false the click ends here, with no template built
                    // and no navigation.
                    if (validate.validate()) {
                        String firstname = mEditTextFirstName.getText().toString();
                        String lastname = mEditTextLastName.getText().toString();
                        String address = mEditTextAddress.getText().toString();
                        String city = mEditTextCity.getText().toString();
                        String postcode = mEditTextPost.getText().toString();
                        String phone = mEditTextPhone.getText().toString();
                        // The form has no company input, so every sender template built here
                        // carries an empty company.
                        String company = "";
                        String email = mEditTextEmail.getText().toString();                        
                        // The current time fills the last-edit slot; showEditTemplateDialog swaps
                        // it for the selected template's value before saving an edit.
                        final UserTemplate userTemplate = new UserTemplate(UserTemplate.USER_TEMPLATE_TYPE.SENDER, firstname, lastname, address, city, postcode, phone, company, email, System.currentTimeMillis());
                        // No template chosen yet, or a new one: offer to save it
                        if (mDialog == null || mDialog.isTemplateNew()) {
                            showAddTemplateDialog(userTemplate);
                        } else if (!(mDialog != null && !mDialog.isTemplateEditSameAsTemplate())) {
                            startNextActivity(userTemplate);
                        } else {
                            showEditTemplateDialog(userTemplate);

                        }

                    }
                } else if (v == mImageButtonSelectUser) {
                    Prefs prefs = new Prefs(getActivity());
                    // The sender template list is read fresh from Prefs on each click, so
                    // templates added since the view was created are offered too.
                    mDialog.showSelectUserDialog(getActivity(), prefs.getUserTemplates(UserTemplate.USER_TEMPLATE_TYPE.SENDER));
                }
            }
        }
    };

    /**
     * The unchanged-template branch and every button of both dialogs end here. The template
     * becomes the stored payment sender, which FragmentPaySummary reads back with
     * getPaymentUser(SENDER).
     */
    private void startNextActivity(UserTemplate userTemplate) {
        Prefs prefs = new Prefs(getActivity());
        prefs.setPaymentUser(userTemplate);
        Intent intent = new Intent(getActivity(), ActivityOther.class);
        intent.putExtra("selected_fragment", ActivityOther.SelectedFragment.PAY_SUMMARY);
        startActivity(intent);
    }
    
    /**
     * Asks whether to keep the form as a new sender template. Both buttons then continue to the
     * summary; Yes first stores it with addUserTemplate.
     */
    private void showAddTemplateDialog(final UserTemplate userTemplate) {
        final HoloDialog dialog = new HoloDialog(HoloDialog.DialogType.TWO_BUTTONS, getActivity());
        dialog.setTitle(getString(R.string.ef_pay_receiver_settings));
        dialog.setMessage(getString(R.string.ef_pay_sender_add_to_template));
        dialog.setPositiveButton("Tak", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Prefs prefs = new Prefs(getActivity());                                              
                prefs.addUserTemplate(userTemplate);
                dialog.dismiss();
                startNextActivity(userTemplate);
            }
        });
        dialog.setNegativeButton("Nie", new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                startNextActivity(userTemplate);
            }
        }); 
        dialog.show(getFragmentManager(), "tag");        
    }
    
    /**
     * Offers to overwrite the selected template with the edited fields. Every outcome, including
     * cancel, continues with the form values.
     */
    private void showEditTemplateDialog (final UserTemplate userTemplate) {
        final HoloDialog dialog = new HoloDialog(HoloDialog.DialogType.TWO_BUTTONS, getActivity());
        dialog.setTitle(getString(R.string.ef_pay_receiver_settings));
        dialog.setMessage(getString(R.string.ef_pay_receiver_save_changes));
        dialog.setPositiveButton("Tak", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The form's template was stamped with the current time. Before it goes to
                // editUserTemplate, the selected template's last-edit value is copied onto it, so
                // the stored entry keeps that value.
                userTemplate.setLastEdit(mDialog.getUserTemplate().getLastEdit());
                Prefs prefs = new Prefs(getActivity());                                              
                prefs.editUserTemplate(userTemplate);
                dialog.dismiss();
                startNextActivity(userTemplate);
            }
        });
        dialog.setNegativeButton("Nie", new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                startNextActivity(userTemplate);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
                startNextActivity(userTemplate);
            }
        });
        dialog.show(getFragmentManager(), "tag");  
    }

    @Override
    public void onBackClicked() {
        // Back closes the whole hosting activity rather than returning to an earlier fragment.
        getActivity().finish();
    }

    /**
     * Prefills the form from the sender stored for the current payment, such as one saved by an
     * earlier pass through startNextActivity. When none is stored, the fields and mDialog are left
     * as they are.
     */
    private void setPaymentDataIfExist() {
        Prefs prefs = new Prefs(getActivity());                                              
        UserTemplate userTemplate = prefs.getPaymentUser(UserTemplate.USER_TEMPLATE_TYPE.SENDER);
        if (userTemplate != null) {
            mEditTextFirstName.setText(userTemplate.getFirstname());
            mEditTextLastName.setText(userTemplate.getLastname());
            mEditTextCity.setText(userTemplate.getCity());
            mEditTextPost.setText(userTemplate.getPostcode());
            mEditTextAddress.setText(userTemplate.getAddress());
            mEditTextPhone.setText(userTemplate.getPhone());
            mEditTextEmail.setText(userTemplate.getEmail());
            // Creates mDialog even when no sender templates exist, replacing any from
            // onCreateView. The Next handler then compares edits against this stored sender
            // instead of taking the null branch.
            mDialog = new SelectUserDialog(mEditTextFirstName, mEditTextLastName, mEditTextCity, mEditTextPost, mEditTextAddress, mEditTextPhone, null, mEditTextEmail);
            mDialog.setUserTemplateFromPayment(userTemplate);
        }
    }

}
