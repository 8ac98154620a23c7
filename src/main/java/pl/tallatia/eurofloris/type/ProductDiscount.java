/*
 * Applies a discount code, described by a RestResponseDiscount, to the basket products and the
 * delivery item by rewriting their priceEnd and marking them as promotions, then sums the final
 * costs. The caller builds it with the basket list and the delivery item, then calls
 * initializeResponse, which picks one path: full refund, one named product, or a spread over
 * products or delivery by appliesTo. Prices are ints in grosze, and each new price is computed
 * from a stored base price rather than from priceEnd, so applying a code again does not pile on
 * the earlier cut. The list and its items are the caller's own objects, so every change here,
 * including the in-place sort, is visible outside.
 */
package pl.tallatia.eurofloris.type;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.rest.response.RestResponseDiscount;
import pl.tallatia.eurofloris.rest.response.RestResponseDiscount.AppliesTo;

public class ProductDiscount {

    public enum TYPE { PRODUCT, PRODUCTS, PRODUCTS_NEED_CHOICE, DELIVERY, PRODUCTS_AND_DELIVERY, FULL_REFUND }
    /**
     * Stays null until initializeResponse runs, and also after it when appliesTo matches no case.
     */
    private TYPE discountType;
    private RestResponseDiscount response = null;
    private String code = "-";
    /**
     * Starts true and turns false only when a product-specific code finds no matching product in
     * the basket.
     */
    private boolean codeValid = true;
    /**
     * Starts false and becomes true on a full refund, a product match, a chosen-product discount,
     * or from what the products or delivery helper returns.
     */
    private boolean codeExist = false;
    private boolean wantSMS = false;
    private final Context context;

    private final ArrayList<Product> products;
    private final Product productDelivery;

    public ProductDiscount(Context context, ArrayList<Product> products, Product productDelivery) {
        this.context = context;
        this.products = products;
        this.productDelivery = productDelivery;
        this.response = null;
    // Reads the delivery price at once, so a null productDelivery fails here rather than later.
    SimpleLog.d("delivery cost " + productDelivery.getPriceEnd() );
    }

    /**
     * Must run before getProductsToChoice or setProductChoiceDiscount, which read response and
     * would throw while it is null.
     */
    public void initializeResponse( RestResponseDiscount response ){
        this.response = response;
        SimpleLog.d("initialize response");

        if ( response.isFullRefundOnly() ) {
            discountType = TYPE.FULL_REFUND;
            codeExist = true;
            setFullRefund();
        } else if (!TextUtils.isEmpty(this.response.getProductSymbol()) && !this.response.getProductSymbol().toLowerCase().contains("null")) {
            // Reached when the symbol is non-empty and does not contain "null" in any case; a
            // symbol such as "NULL" falls through to appliesTo instead.
            discountType = TYPE.PRODUCT;
            if (!setPriceForSpecifiedProduct(response)){
                codeValid = false;
            }
        } else {

            SimpleLog.d("initialize products applies " + this.response.getAppliesTo() );

            // Any appliesTo outside these five cases leaves discountType null and codeExist false,
            // with no price changed.
            switch (this.response.getAppliesTo()) {

                case AppliesTo.GIFTS:
                case AppliesTo.FLOWERS:
                case AppliesTo.ALL:
                case AppliesTo.GIFTS_OR_FLOWERS:
                    discountType = TYPE.PRODUCTS;
                    codeExist = setPriceForProducts(response);
                    break;

                case AppliesTo.DELIVERY_ONLY: // tylko przesyłka
                    discountType = TYPE.DELIVERY;
                    codeExist = setPriceForDelivery(response);
                    break;

            }
        }
    }

    /**
     * Set price 0 on each product and add information that it is promotion
     */
    private void setFullRefund() {
        // Only the basket products drop to 0; productDelivery keeps its price.
        for (Product product : products) {
            product.setPriceEnd(0);
            product.setPromotion(true);
        }
    }

    private boolean setPriceForDelivery(RestResponseDiscount responseDiscount) {
        int valueDeliveryInGr;
        if (responseDiscount.getType() == RestResponseDiscount.Type.CASH_DISCOUNT_TYPE) {
            SimpleLog.d("initialize products applies delivery cash" );

// obciążenie wartością rabatu
            valueDeliveryInGr = productDelivery.getPriceSelected() - responseDiscount.getDiscountAmountDeliveryInGr();
            if (valueDeliveryInGr < 0) {
                valueDeliveryInGr = 0;
            }
            productDelivery.setDiscountPercentage(responseDiscount.getDiscountAmountDeliveryInGr());
        } else {
            SimpleLog.d("initialize products applies delivery percentage" );
// obciążenie wartością w stosunku procentowym

            int percentage = 100 - responseDiscount.getDiscountDeliveryPercentage();
            // The percent path keeps 100 minus the percent and truncates: 20 off 1500 gives 1200.
            double multiplicatorPercentage = percentage / 100.0;
            valueDeliveryInGr = (int) (productDelivery.getPriceSelected() * multiplicatorPercentage);
            productDelivery.setDiscountPercentage(responseDiscount.getDiscountDeliveryPercentage());

        }
        productDelivery.setPriceEnd(valueDeliveryInGr);
        productDelivery.setPromotion(true);
        // Returns true on both paths, so a delivery code always counts as existing.
        return true;
    }

    /**
     * Rabat zastosowany na produkty
     */
    private boolean setPriceForProducts(RestResponseDiscount responseDiscount) {
        // jeśli rabat jest kwotowy
        if ( responseDiscount.getType() == RestResponseDiscount.Type.CASH_DISCOUNT_TYPE) {
            boolean isWorked = false;
            // rozdziel kwotę rabatu na produkty wg appliesTo, od najdroższego
            int amountDiscountGr = responseDiscount.getDiscountAmountInGr();
            // Cash goes to the products appliesTo picks (1 not flowers, 6 all, else flowers), from
            // most expensive down, so fewer items take the whole cut; the call sorts products in place.
            ProductUtil.getSortedFlowersDsc(products);
            for (Product product : products) {
                if (responseDiscount.getAppliesTo() == AppliesTo.GIFTS ? product.isFlower() : responseDiscount.getAppliesTo() != AppliesTo.GIFTS_OR_FLOWERS && !product.isFlower()) {
                    continue;
                }
                SimpleLog.d("price product " +  product.getPriceSelected() + " left " + amountDiscountGr);
                if (amountDiscountGr <= 0) {
                    SimpleLog.d("price product break ");
                    break;
                }
                int priceProductAfterChange = product.getPriceSelected() - amountDiscountGr;
                // If the product absorbs the rest, the remainder drops to 0; otherwise its full
                // price is subtracted. With 5000 left and prices 3000 then 4000: 2000 then 0
                // remains.
                amountDiscountGr -= (priceProductAfterChange <= 0) ? product.getPriceSelected() : amountDiscountGr;
                priceProductAfterChange = (priceProductAfterChange < 0) ? 0 : priceProductAfterChange;
                product.setPriceEnd(priceProductAfterChange);
                product.setPromotion(true);
                isWorked = true;
            }
            // Cash left over after the products goes to delivery when the code includes it: 5000
            // against one 3000 product leaves 2000, so a 1500 delivery becomes 0.
            if (amountDiscountGr > 0 && responseDiscount.isIncludesDeliveryCost()) {
                int priceDeliveryAfterChange = productDelivery.getPriceSelected() - amountDiscountGr;
                priceDeliveryAfterChange = (priceDeliveryAfterChange < 0) ? 0 : priceDeliveryAfterChange;
                productDelivery.setPriceEnd(priceDeliveryAfterChange);
                productDelivery.setPromotion(true);
                isWorked = true;
            }
            // False when no product took any of the amount and delivery was not changed, which
            // leaves codeExist false.
            return isWorked;

        } else {
            for ( Product product : products ) {
                // GIFTS keeps non-flowers, FLOWERS and ALL keep flowers, and any other appliesTo,
                // such as GIFTS_OR_FLOWERS, keeps every product.
                switch (responseDiscount.getAppliesTo()) {
                    case AppliesTo.GIFTS:
                        if (product.isFlower()) continue;
                        break;
                    case AppliesTo.FLOWERS:
                        if (!product.isFlower()) continue;
                        break;
                    case AppliesTo.ALL:
                        if (!product.isFlower()) continue;
                        break;
                }
                int percentage = (100 - responseDiscount.getDiscountPercentage());
                double percentageMulti = percentage / 100.0;
                int firstPrice = (product.getPriceSelected());
                // The cast truncates: 20 percent off 999 is 799.2, stored as 799.
                firstPrice = (int) (firstPrice * percentageMulti);
                SimpleLog.d( "discount value  " + percentage + " percentage " + percentageMulti + " for  " + product.getPriceSelected() + " to " + firstPrice);
                product.setPriceEnd(firstPrice);
                product.setPromotion(true);
            }
            if (responseDiscount.isIncludesDeliveryCost()) {
                int percentage = (100 - responseDiscount.getDiscountPercentage());
                double percentageMulti = percentage / 100.0;
                // Delivery takes the same product percentage, applied to its priceBrutto.
                int deliveryPrice = (int) (productDelivery.getPriceBrutto() * percentageMulti);
                productDelivery.setPriceEnd(deliveryPrice);
                productDelivery.setPromotion(true);
            }
            // Always true, even when the filter matched no product.
            return true;
        }
    }

    /**
     * Kiedy rabat jest na produkt specjalny to jest wykonywane
     */
    private boolean setPriceForSpecifiedProduct(RestResponseDiscount responseDiscount) {

        // Takes the first basket product whose id equals the code's symbol.
        Product product = null;
        for (Product innerProduct : products) {
            if ( innerProduct.getProductId().equals(responseDiscount.getProductSymbol()) ) {
                product = innerProduct;
                break;
            }
        }

        if ( product == null ) {

            // pokaż produkt
            ProductJson productJson = new ProductJson(context);
            productJson.isJsonExist();
            Product productTemp = productJson.getProductById(responseDiscount.getProductSymbol());
            // The Toast is shown straight away, so this path has to run on a thread with a Looper,
            // normally the UI thread.
            if (productTemp != null) Toast.makeText(context, "Wybrany kod jest przeznaczony do produktu " + productTemp.getName(), Toast.LENGTH_SHORT).show();
            else Toast.makeText(context, "Wybrany kod jest przeznaczony do produktu, którego nie ma w koszyku bądź jest nieaktywny", Toast.LENGTH_SHORT).show();
        } else {

            if (product.getProductId().equals(responseDiscount.getProductSymbol())) {
                int valueFlowerInGr;
                if (responseDiscount.getType() == RestResponseDiscount.Type.CASH_DISCOUNT_TYPE) {
                    valueFlowerInGr = product.getPriceSelected() - responseDiscount.getDiscountAmountInGr();
                    if (valueFlowerInGr < 0) {
                        valueFlowerInGr = 0;
                    }

                } else {
                    // Keeps 100 minus the percent of the selected price and truncates: 15 off 2000
                    // gives 1700.
                    valueFlowerInGr = (int) ((100 - responseDiscount.getDiscountPercentage()) / 100.0 * product.getPriceSelected());
                }
                product.setPriceEnd(valueFlowerInGr);
                product.setPromotion(true);
            }

            codeExist = true;
            return true;
        }
        // No match returns false, and initializeResponse then marks the code invalid.
        return false;
    }


    public TYPE getDiscountType() {
        return discountType;
    }

    public boolean isCodeValid() {
        return codeValid;
    }

    public RestResponseDiscount getResponse() {
        return response;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public Product getProductDelivery() {
        return productDelivery;
    }

    /**
     * Zwraca produkty do wyboru
     */
    public ArrayList<Product> getProductsToChoice() {
        // Filters by appliesTo: GIFTS keeps non-flowers, FLOWERS keeps flowers, and any other
        // value keeps all.
        ArrayList<Product> productsToChoice = new ArrayList<>();
        for ( Product product :products) {
            switch (response.getAppliesTo()) {
                case AppliesTo.GIFTS:
                    if ( product.isFlower() ) { continue; }
                    break;
                case AppliesTo.FLOWERS:
                    if ( !product.isFlower() ) { continue; }
                    break;
            }
            productsToChoice.add(product);
        }
        if ( discountType == TYPE.PRODUCTS_AND_DELIVERY ) {
            productsToChoice.add(productDelivery);
        }
        return productsToChoice;
    }

    /**
     * Gives the response's cash amount to the chosen item: to the item itself if it is the
     * delivery, and to every basket product sharing its id, so duplicates of one product are all
     * cut.
     */
    public void setProductChoiceDiscount(Product productChoice) {
        if  (productChoice.isDelivery()) {
            setProductDiscountCash(productChoice);
        }
        for ( Product product : products ) {
            if ( productChoice.getProductId().equals(product.getProductId())) {
                setProductDiscountCash(product);
            }
        }
    }

    /**
     * Subtracts a fixed grosz amount, floored at 0.
     */
    private void setProductDiscountCash(Product product) {
        // Starts from the selected price, so 3000 with 1000 off becomes 2000 however often this
        // runs.
        int valueFlowerInGr = product.getPriceSelected();
        valueFlowerInGr = valueFlowerInGr - response.getDiscountAmountInGr();
        if (valueFlowerInGr < 0) { valueFlowerInGr = 0; }
        product.setPriceEnd(valueFlowerInGr);
        product.setPromotion(true);
        codeExist = true;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isCodeExist() {
        return codeExist;
    }

    public void setCodeExist(boolean codeExist) {
        this.codeExist = codeExist;
    }

    /**
     * @return final cost for overall order
     */
    public int computeFullCost() {
        // Sums the products, the SMS add-on if wanted, then delivery: products 1200 and 800 with a
        // 1500 delivery give 3500 before any SMS.
        int fullCost = computeFullCostWithoutDelivery();
        fullCost += productDelivery.getPriceEnd();
        return fullCost;
    }

    /**
     * @return final cost for products without delivery
     */
    public int computeFullCostWithoutDelivery() {
        int fullCost = 0;
        for ( Product product : products ) {
            fullCost += product.getPriceEnd();
        }
        if (wantSMS) {
            // The SMS item adds its list price, priceBrutto, not a priceEnd.
            fullCost += ProductUtil.getSMSProduct().getPriceBrutto();
        }
        return fullCost;
    }

    public void setWantSMS(boolean wantSMS) {
        this.wantSMS = wantSMS;
    }

    public boolean isWantSMS() {
        return wantSMS;
    }
}
