/*
 * Ties a set of address-form EditTexts to saved user templates. showSelectUserDialog lists the
 * templates as radio buttons, and checking one copies its values into the fields, remembers it as
 * the current template and closes the dialog. setUserTemplateFromPayment can preset the current
 * template instead. isTemplateNew and isTemplateEditSameAsTemplate then report whether a template
 * is held and whether the fields still match it. The company and email fields may be null and are
 * then skipped in both copying and comparing, while the other six fields must be non-null.
 */
package pl.tallatia.eurofloris.ui.util;

import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.api.util.HoloDialog;
import pl.tallatia.eurofloris.type.UserTemplate;

public class SelectUserDialog {

    private EditText mEditTextFirstName;
    private EditText mEditTextLastName;
    private EditText mEditTextCity;
    private EditText mEditTextPost;
    private EditText mEditTextAddress;
    private EditText mEditTextPhone;
    private EditText mEditTextCompany;
    private EditText mEditTextEmail;
    /**
     * The template whose values were last copied or preset. It stays null until a selection is
     * made or a template is passed in.
     */
    private UserTemplate mUserTemplate = null;

    public SelectUserDialog(EditText editTextFirstName, EditText editTextLastName, EditText editTextCity, EditText editTextPost, EditText editTextAddress, EditText editTextPhone, EditText editTextCompany, EditText editTextEmail) {
        mEditTextFirstName = editTextFirstName;
        mEditTextLastName = editTextLastName;
        mEditTextCity = editTextCity;
        mEditTextPost = editTextPost;
        mEditTextAddress = editTextAddress;
        mEditTextPhone = editTextPhone;
        mEditTextCompany = editTextCompany;
        mEditTextEmail = editTextEmail;
    }

    /**
     * Presets the current template without touching the fields, so later comparisons run against
     * it.
     */
    public void setUserTemplateFromPayment(UserTemplate userTemplate) {
        this.mUserTemplate = userTemplate;
    }

    /**
     * An empty list produces a dialog holding only the cancel button. Each button's listener
     * captures its own template, so the template that is checked is the one whose values get
     * copied.
     */
    public void showSelectUserDialog(FragmentActivity activity, ArrayList<UserTemplate> userTemplates) {

        final HoloDialog dialog = new HoloDialog(HoloDialog.DialogType.ONE_BUTTON, activity);
        dialog.setTitle("Wybierz szablon");
        RadioGroup radioGroup = new RadioGroup(activity);

        for (final UserTemplate userTemplate : userTemplates) {
            RadioButton button = new RadioButton(activity);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);



            button.setText(userTemplate.getFirstname() + " " + userTemplate.getLastname());

            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a check, never an uncheck, copies data. The dialog closes right after,
                    // so each opening yields at most one selection.
                    if (isChecked) {
                        SimpleLog.d("checked " + userTemplate.getFirstname() + " " + userTemplate.getLastname());
                        mUserTemplate = userTemplate;
                        mEditTextFirstName.setText(userTemplate.getFirstname());
                        mEditTextLastName.setText(userTemplate.getLastname());
                        mEditTextCity.setText(userTemplate.getCity());
                        mEditTextPost.setText(userTemplate.getPostcode());
                        mEditTextAddress.setText(userTemplate.getAddress());
                        mEditTextPhone.setText(userTemplate.getPhone());

                        if (mEditTextCompany != null) {
                            mEditTextCompany.setText(userTemplate.getCompany());
                        }

                        if (mEditTextEmail != null) {
                            mEditTextEmail.setText(userTemplate.getEmail());
                        }

                        dialog.dismiss();
                    }
                }
            });

            radioGroup.addView(button);
        }
        // The single button only dismisses the dialog and leaves mUserTemplate and the fields as
        // they were.
        dialog.setPositiveButton("Anuluj", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(radioGroup);

        dialog.show(activity.getSupportFragmentManager(), "tag");
    }

    public UserTemplate getUserTemplate() {
        return mUserTemplate;
    }

    /**
     * True only while no template has been selected or preset.
     */
    public boolean isTemplateNew() {
        if (mUserTemplate == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when no template is held. Otherwise it compares each field's current text with
     * the template value using String.equals, and any difference makes the result false. A null
     * template value never equals the field text, so an empty field counts as different from a
     * null value.
     */
    public boolean isTemplateEditSameAsTemplate() {
        if (mUserTemplate == null) {
            return false;
        }
        boolean isCompletelySame = true;
        if (!mEditTextFirstName.getText().toString().equals(mUserTemplate.getFirstname())) {
            isCompletelySame = false;
        }
        if (!mEditTextLastName.getText().toString().equals(mUserTemplate.getLastname())) {
            isCompletelySame = false;
        }
        if (!mEditTextCity.getText().toString().equals(mUserTemplate.getCity())) {
            isCompletelySame = false;
        }
        if (!mEditTextPost.getText().toString().equals(mUserTemplate.getPostcode())) {
            isCompletelySame = false;
        }
        if (!mEditTextAddress.getText().toString().equals(mUserTemplate.getAddress())) {
            isCompletelySame = false;
        }
        if (!mEditTextPhone.getText().toString().equals(mUserTemplate.getPhone())) {
            isCompletelySame = false;
        }

        if (mEditTextCompany != null) {
            if (!mEditTextCompany.getText().toString().equals(mUserTemplate.getCompany())) {
                isCompletelySame = false;
            }
        }

        if (mEditTextEmail != null) {
            if (!mEditTextEmail.getText().toString().equals(mUserTemplate.getEmail())) {
                isCompletelySame = false;
            }
        }


        return isCompletelySame;
    }
}
