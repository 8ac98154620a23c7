/*
 * Describes one shop item, either a flower or not, with prices kept as int hundredths of the
 * currency unit and string forms produced by PriceUtils. Three prices live side by side:
 * priceBrutto as listed, priceSelected as chosen, and priceEnd as finally charged.
 * setPriceSelected resets priceEnd, while the discount classes here rewrite priceEnd and set the
 * promotion flag. Gson maps each field by its @SerializedName.
 */
package pl.tallatia.eurofloris.type;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import pl.tallatia.api.util.PriceUtils;

public class Product implements Serializable {

    @SerializedName("productId")
    private String productId;

    @SerializedName("photoUrl")
    private String photoUrl;

    @SerializedName("photoUrlSmall")
    private String photoUrlSmall;

    @SerializedName("descriptionShort")
    private String descriptionShort;

    @SerializedName("name")
    private String name;

    @SerializedName("nameEng")
    private String nameEng;

    @SerializedName("priceBrutto")
    private int priceBrutto;

    @SerializedName("priceSelected")
    private int priceSelected;

    @SerializedName("priceEnd")
    private int priceEnd;

    @SerializedName("vat")
    private int vat;

    @SerializedName("message")
    private String message = "";

    @SerializedName("flower")
    private boolean flower = true;

    @SerializedName("promotion")
    private boolean promotion = false;

    /**
     * Holds a time in milliseconds; ProductDiscountFull compares its decimal text with a
     * ProductSmall identifier to find this product.
     */
    @SerializedName("createdBasket")
    private long createdBasket;

    @SerializedName("delivery")
    private boolean delivery = false;

    /**
     * discountCashInGr and discountPercentage only record a discount; no price in this class is
     * computed from them.
     */
    @SerializedName("discountCashInGr")
    private int discountCashInGr = 0;

    @SerializedName("discountPercentage")
    private int discountPercentage = 0;

    @SerializedName("productDetails")
    private ArrayList<ProductDetails> productDetails;

    /**
     * Sets only identity, photos, names, list price, vat and the flower flag; priceSelected and
     * priceEnd stay 0 until setPriceSelected is called.
     */
    public Product (String productId, String urlPhoto, String urlPhotoSmall, String descriptionShort, String name,
        String nameEng, int priceBrutto, int vat, boolean flower) {

        this.productId = productId;
        this.photoUrl = urlPhoto;
        this.photoUrlSmall = urlPhotoSmall;
        this.descriptionShort = descriptionShort;
        this.name = name;
        this.nameEng = nameEng;
        this.priceBrutto = priceBrutto;
        this.vat = vat;
        this.flower = flower;

        this.productDetails = new ArrayList<>();
    }

    public boolean isFlower() {
        return flower;
    }

    public String getProductId() {
        return productId;
    }

    public ArrayList<ProductDetails> getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ArrayList<ProductDetails> productDetails) {
        this.productDetails = productDetails;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPhotoUrlSmall() {
        return photoUrlSmall;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public String getName() {
        return name;
    }

    public String getNameEng() {
        return nameEng;
    }

    public int getPriceBrutto() {
        return priceBrutto;
    }

    public String getPriceBrutto(boolean needPln) {
        StringBuilder stringBuilder = new StringBuilder();
        // A non-empty productDetails list puts "od " before the price, so 4500 with details reads
        // "od " followed by the PriceUtils text for 4500.
        if ( productDetails.size() > 0 ) {
            stringBuilder.append("od ");
        }
        stringBuilder.append(PriceUtils.convertIntToString(priceBrutto, needPln));
        return stringBuilder.toString();
    }

    /**
     * Also resets priceEnd to the new price, so calling this after a discount drops the discount;
     * a discount has to be applied after the price is chosen.
     */
    public void setPriceSelected(int priceSelected) {
        this.priceSelected = priceSelected;
        this.priceEnd = priceSelected;
    }

    /**
     * Writes only the final price and leaves priceSelected as it was.
     */
    public void setPriceEnd (int priceEnd) {
        this.priceEnd = priceEnd;
    }

    public int getPriceSelected() {
        return priceSelected;
    }

    public String getPriceSelected(boolean needPln) {
        return PriceUtils.convertIntToString(priceSelected, needPln);
    }

    public int getPriceEnd() {
        return priceEnd;
    }

    /**
     * Converts hundredths to units, so 1230 gives 12.3.
     */
    public Double getPriceEndAsDouble() {
        return priceEnd / 100.0;
    }

    public Double getPriceSelectedAsDouble() {
        return priceSelected / 100.0;
    }

    public String getPriceEnd(boolean needPln) {
        return PriceUtils.convertIntToString(priceEnd, needPln);
    }

    public int getVat() {
        return vat;
    }

    public void setCreatedBasket(long timeInMillis) {
        this.createdBasket = timeInMillis;
    }

    public long getCreatedBasket() {
        return createdBasket;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setPromotion(boolean promotion){
        this.promotion = promotion;
    }

    public boolean isPromotion() {
        return promotion;
    }

    /**
     * Divides the gross price by 1 + vat percent and truncates; with vat 23 and priceEnd 1230 it
     * gives 1000.
     */
    public int getPriceEndNetto() {
        int vatProc = (100 + vat);
        return (int) (priceEnd * 100.0 / vatProc);
    }

    /**
     * Marks the delivery item itself; setProductChoiceDiscount checks this flag to discount a
     * chosen delivery directly.
     */
    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public void setDiscountCashInGr(int discountAmountInGr) {
        this.discountCashInGr = discountAmountInGr;
    }

    public void setDiscountPercentage(int discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public int getDiscountCashInGr() {
        return discountCashInGr;
    }

    public int getDiscountPercentage() {
        return discountPercentage;
    }
}
