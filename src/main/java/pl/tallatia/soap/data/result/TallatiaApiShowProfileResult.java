/*
 * Holds the profile fields that showProfile returned. They are set once by the constructor and
 * only read back through getters. There are no setters, so a changed profile means building a new
 * instance.
 */
package pl.tallatia.soap.data.result;

/**
 * The user's profile as showProfile returned it: phone, e-mail, first and last name, the payment
 * limit and the address (street with number, city, zip code).
 */
public class TallatiaApiShowProfileResult {

    private String phone;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * A String like every other field, so a caller that needs the limit as a number has to parse
     * it.
     */
    private String limit;
    private String street;
    private String city;
    private String zipCode;

    /**
     * Takes the eight values in field order. Since all of them are Strings, swapped arguments
     * still compile and land in the wrong field.
     */
    public TallatiaApiShowProfileResult(String phone, String email, String firstName, String lastName, String limit,
            String street, String city, String zipCode) {
        this.phone = phone;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.limit = limit;
        this.street = street;
        this.city = city;
        this.zipCode = zipCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLimit() {
        return limit;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getZipCode() {
        return zipCode;
    }

}
