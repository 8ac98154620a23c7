/*
 * A saved receiver or sender. Gson maps it to and from JSON through the SerializedName keys, and
 * as it is Serializable, Java serialization can write it too. Every field but lastEdit is final
 * and set once by the constructor, so setLastEdit is the only way the object changes after it is
 * built.
 */
package pl.tallatia.eurofloris.type;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A saved receiver or sender. lastEdit (ms) identifies the template when it is edited; company
 * is "" for senders and email is "" for receivers.
 */
public class UserTemplate implements Serializable {

    public enum USER_TEMPLATE_TYPE {
        RECEIVER, SENDER
    }

    /**
     * Gson writes this enum by constant name, RECEIVER or SENDER, under the key type. Renaming a
     * constant stops JSON written earlier from reading back.
     */
    @SerializedName("type")
    private final USER_TEMPLATE_TYPE type;

    @SerializedName("firstname")
    private final String firstname;

    @SerializedName("lastname")
    private final String lastname;

    @SerializedName("address")
    private final String address;

    @SerializedName("city")
    private final String city;

    @SerializedName("postcode")
    private final String postcode;

    @SerializedName("phone")
    private final String phone;

    @SerializedName("company")
    private final String company;

    @SerializedName("email")
    private final String email;

    /**
     * Unlike the other fields it is not final, so an edited template can be stamped again through
     * setLastEdit while everything else stays as constructed.
     */
    @SerializedName("lastEdit")
    private long lastEdit;

    /**
     * Stores every argument as given, with no checks, so null or empty strings are kept unchanged.
     * The eight String parameters are easy to swap by mistake, and a swap still compiles.
     */
    public UserTemplate(USER_TEMPLATE_TYPE type, String firstname, String lastname, String address, String city,
        String postcode, String phone, String company, String email, long lastEdit) {

        this.type = type;
        this.firstname = firstname;
        this.lastname = lastname;
        this.address = address;
        this.city = city;
        this.postcode = postcode;
        this.phone = phone;
        this.company = company;
        this.email = email;
        this.lastEdit = lastEdit;
    }

    public USER_TEMPLATE_TYPE getType() {
        return type;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getPhone() {
        return phone;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public long getLastEdit() {
        return lastEdit;
    }

    public void setLastEdit(long lastEdit) {
        this.lastEdit = lastEdit;
    }
}
