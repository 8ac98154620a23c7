/*
 * Holds one order's id, customer first and last name, full cost as an int and a DateEuroflotist.
 * Each Gson @SerializedName gives the JSON key the field maps to, here the field's own name. Every
 * field is final and set only through the constructor, so an order cannot change after it is
 * built.
 */
package pl.tallatia.eurofloris.type;

import com.google.gson.annotations.SerializedName;

import pl.tallatia.eurofloris.ui.util.DateEuroflotist;

public class Order {

    @SerializedName("orderId")
    private final String orderId;

    @SerializedName("firstname")
    private final String firstname;

    @SerializedName("lastname")
    private final String lastname;

    @SerializedName("fullCost")
    private final int fullCost;

    @SerializedName("dateEuroflotist")
    private final DateEuroflotist dateEuroflotist;

    public Order(String orderId, String firstname, String lastname, int fullCost, DateEuroflotist dateEuroflotist) {
        this.orderId = orderId;
        this.firstname = firstname;
        this.lastname = lastname;
        this.fullCost = fullCost;
        this.dateEuroflotist = dateEuroflotist;
    }

    public DateEuroflotist getDateEuroflotist() {
        return dateEuroflotist;
    }

    public String getFirstname() {
        return firstname;
    }

    public int getFullCost() {
        return fullCost;
    }

    public String getLastname() {
        return lastname;
    }

    public String getOrderId() {
        return orderId;
    }
}
