/*
 * Holds a phone number and code pair that can be changed after construction through its setters.
 */
package pl.tallatia.soap.data;

public class SoapLoginData {

    private String mPhone;
    private String mCode;

    public SoapLoginData(String phone, String code) {
        mPhone = phone;
        mCode = code;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

}
