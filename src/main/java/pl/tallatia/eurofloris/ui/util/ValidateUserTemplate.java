/*
 * Checks the address form before it is used, marking each invalid EditText with an error message
 * and moving focus to the first one. validate first clears earlier errors and then checks the
 * fields in a fixed order: first name, last name, postcode, address, city, phone and email. The
 * first failing field in that order is the one that receives focus. Null fields are skipped by the
 * checks, but the reset step requires the first six fields to be non-null. The company field is
 * never checked.
 */
package pl.tallatia.eurofloris.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import pl.tallatia.euroflorist.R;

public class ValidateUserTemplate {

    /**
     * The first field that failed during the current validate call. It is reset at the start of
     * each call, and each later failure sets it only if it is still null.
     */
    private EditText firstErrorEditText = null;

    private EditText mEditTextFirstName;
    private EditText mEditTextLastName;
    private EditText mEditTextCity;
    private EditText mEditTextPost;
    private EditText mEditTextAddress;
    private EditText mEditTextPhone;
    private EditText mEditTextCompany;
    private EditText mEditTextEmail;
    private final Context context;
    public ValidateUserTemplate(Context context, EditText editTextFirstName, EditText editTextLastName, EditText editTextCity, EditText editTextPost, EditText editTextAddress, EditText editTextPhone, EditText editTextCompany, EditText editTextEmail) {
        this.context = context;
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
     * Returns true only when every non-null checked field passes. Name, address, city and email
     * must be non-empty. The phone must be exactly 9 characters long, and an empty phone fails
     * too. The postcode rules are in validatePost.
     */
    public boolean validate() {
        initNullValues();
        boolean isValidated = true;
        if (mEditTextFirstName != null && TextUtils.isEmpty(mEditTextFirstName.getText().toString())) {
            mEditTextFirstName.setError(context.getString(R.string.ef_validate_firstname));
            firstErrorEditText = mEditTextFirstName;
            isValidated = false;
        }
        if (mEditTextLastName != null && TextUtils.isEmpty(mEditTextLastName.getText().toString())) {
            mEditTextLastName.setError(context.getString(R.string.ef_validate_lastname));
            if (firstErrorEditText == null) {
                firstErrorEditText = mEditTextLastName;
            }
            isValidated = false;
        }
        // The postcode check runs between last name and address, so that is where its error ranks
        // for focus.
        isValidated = validatePost(isValidated);
        if (mEditTextAddress != null && TextUtils.isEmpty(mEditTextAddress.getText().toString())) {
            mEditTextAddress.setError(context.getString(R.string.ef_validate_address));
            if (firstErrorEditText == null) {
                firstErrorEditText = mEditTextAddress;
            }
            isValidated = false;
        }
        if (mEditTextCity != null && TextUtils.isEmpty(mEditTextCity.getText().toString())) {
            mEditTextCity.setError(context.getString(R.string.ef_validate_city));
            if (firstErrorEditText == null) {
                firstErrorEditText = mEditTextCity;
            }
            isValidated = false;
        }
        if (mEditTextPhone != null) {
            String phone = mEditTextPhone.getText().toString();
            if (!TextUtils.isEmpty(phone)) {
                if (phone.length() != 9) {
                    mEditTextPhone.setError(context.getString(R.string.ef_validate_phone));
                    if (firstErrorEditText == null) {
                        firstErrorEditText = mEditTextPhone;
                    }
                    isValidated = false;
                }
            } else {
                mEditTextPhone.setError(context.getString(R.string.ef_validate_phone));
                if (firstErrorEditText == null) {
                    firstErrorEditText = mEditTextPhone;
                }
                isValidated = false;
            }
        }
        if (mEditTextEmail != null && TextUtils.isEmpty(mEditTextEmail.getText().toString())) {
            mEditTextEmail.setError(context.getString(R.string.ef_validate_email));
            if (firstErrorEditText == null) {
                firstErrorEditText = mEditTextEmail;
            }
            isValidated = false;
        }
        if (firstErrorEditText != null) {
            firstErrorEditText.requestFocus();
        }
        return isValidated;
    }



    /**
     * Callers invoke this only after checking that mEditTextPost is non-null.
     */
    private void setPostError() {
        mEditTextPost.setError(context.getString(R.string.ef_validate_post));
        if (firstErrorEditText == null) {
            firstErrorEditText = mEditTextPost;
        }
    }

    /**
     * The trimmed postcode must be 6 characters long, made of 2 digits, a dash and 3 digits.
     * "12-345" passes, while "1-2345" fails on the first part's length. "123456" fails the
     * first-part check, then finding no second part throws, and the outer catch keeps the result
     * false. The incoming flag is passed through unchanged when the field is null or valid.
     */
    private boolean validatePost(boolean isValidated) {
        if (mEditTextPost != null) {
            String post = mEditTextPost.getText().toString();
                try {
                    if (!TextUtils.isEmpty(post)) {
                        post = post.trim();
                        if (post.length() != 6) {
                            setPostError();
                            isValidated = false;
                        } else {
                            try {
                                String[] postParts = post.split("-");
                                if (!TextUtils.isDigitsOnly(postParts[0]) || postParts[0].length() != 2) {
                                    setPostError();
                                    isValidated = false;
                                }
                                if (!TextUtils.isDigitsOnly(postParts[1]) || postParts[1].length() != 3) {
                                    setPostError();
                                    isValidated = false;
                                }
                            } catch (NullPointerException ex) {
                                setPostError();
                                isValidated = false;
                            }
                        }
                    } else {
                        setPostError();
                        isValidated = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    isValidated = false;
                }

        }
        return isValidated;
    }

    /**
     * Clears every error marker and the first-error field before a new run. The first six fields
     * are dereferenced without a null check.
     */
    private void initNullValues() {
        firstErrorEditText = null;
        mEditTextFirstName.setError(null);
        mEditTextLastName.setError(null);
        mEditTextCity.setError(null);
        mEditTextPost.setError(null);
        mEditTextAddress.setError(null);
        mEditTextPhone.setError(null);
        if (mEditTextCompany != null) {
            mEditTextCompany.setError(null);
        }
        if (mEditTextEmail != null) {
            mEditTextEmail.setError(null);
        }
    }
}
