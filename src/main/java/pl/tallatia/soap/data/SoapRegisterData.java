package pl.tallatia.soap.data;

/**
 * Holds the data of a new account sent with register: phone, first name, last name, e-mail and
 * the mailing agreement (1 accepted, 2 not accepted).
 */
public class SoapRegisterData {

    private String mPhone;
    private String mFirstname;
    private String mLastname;
    private String mEmail;
    private int mMailing;

    public SoapRegisterData(String phone, String firstname, String lastname, String email, int mailing) {
        mPhone = phone;
        mFirstname = firstname;
        mLastname = lastname;
        mEmail = email;
        mMailing = mailing;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public String getLastname() {
        return mLastname;
    }

    public String getEmail() {
        return mEmail;
    }

    public int getMailing() {
        return mMailing;
    }

}
