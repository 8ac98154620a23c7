package pl.tallatia.eurofloris.type;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.tallatia.api.util.PriceUtils;

/**
 * One price variant of a product, from the catalog's price_details; value is in grosz.
 */
public class ProductDetails implements Serializable {

    @SerializedName("order")
    private final int order;

    @SerializedName("name")
    private final String name;

    @SerializedName("value")
    private final int value;

    public ProductDetails(int order, String name, int value) {
        this.order = order;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the price formatted by PriceUtils, e.g. 1990 gives "19,90 zł" with needPln
     */
    public String getValue(boolean needPln) {
        return PriceUtils.convertIntToString(value, needPln);
    }
}
