package pl.tallatia.soap.data;

/**
 * Holds the profile data sent with editProfile: phone, e-mail, first name, last name and the
 * address (street with number, city, zip code).
 */
public class SoapEditProfileData {

    private String mPhone;
    private String mEmail;
    private String mFirstName;
    private String mLastName;
    private String mStreet;
    private String mCity;
    private String mZipCode;

    public SoapEditProfileData(String phone, String email, String firstName, String lastName, String street,
            String city, String zipCode) {
        mPhone = phone;
        mEmail = email;
        mFirstName = firstName;
        mLastName = lastName;
        mStreet = street;
        mCity = city;
        mZipCode = zipCode;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getCity() {
        return mCity;
    }

    public String getZipCode() {
        return mZipCode;
    }

}
