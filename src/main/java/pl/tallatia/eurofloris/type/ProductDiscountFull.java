/*
 * Holds a basket list together with the delivery and SMS items that ProductUtil gives at
 * construction, takes final prices from a list of ProductSmall items, and totals the cost.
 * updateProductsAfterDiscount copies each given final price onto the matching item and keeps only
 * the matched basket products. computeFullCost then adds the products, the delivery and, if
 * wanted, the SMS item.
 */
package pl.tallatia.eurofloris.type;

import android.content.Context;

import java.util.ArrayList;

import pl.tallatia.api.mpm.util.SimpleLog;

public class ProductDiscountFull {

    private ArrayList<Product> products;
    private Product productDelivery;
    private Product productSms;

    private boolean codeExist;
    private String discountCode = "-";
    private boolean wantSMS = false;

    public ProductDiscountFull(Context context, ArrayList<Product> products) {
        this.products = products;
        productDelivery = ProductUtil.getDeliveryProduct();
        productSms = ProductUtil.getSMSProduct();
    }

    public void updateProductsAfterDiscount(ArrayList<ProductSmall> products) {

        ArrayList<Product> outProduct = new ArrayList<>();

        for ( ProductSmall productSmall : products ) {
            SimpleLog.d("next small product");
            if ( productSmall.isDelivery() ) {
                SimpleLog.d("setting product delivery");
                productDelivery.setPriceEnd(productSmall.getPriceEnd());
            } else {

                for ( Product product : this.products ) {
                    SimpleLog.d("scan product from basket");
                    // A basket product matches when its createdBasket millis, as decimal text,
                    // equal the identifier; a product matching two items is added twice.
                    if ( String.valueOf(product.getCreatedBasket()).equals(productSmall.getIdentifier()) ) {
                        SimpleLog.d("scan product from basket found");
                        product.setPriceEnd(productSmall.getPriceEnd());
                        outProduct.add(product);
                    }
                }
            }
        }
        // Basket products that no ProductSmall matched are dropped from the list from here on.
        this.products =  outProduct;
    }

    public Product getProductDelivery() {
        return productDelivery;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setDiscountCode(String discount) {
        // A null code stores " - " and marks the code as absent; any other value, even empty,
        // counts as existing.
        if (discount == null ) {
            discountCode = " - " ;
            codeExist = false;
        } else {
            discountCode = discount;
            codeExist = true;
        }
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public void setWantSMS(boolean wantSMS) {
        this.wantSMS = wantSMS;
    }

    public boolean isWantSMS() {
        return wantSMS;
    }


    public int computeFullCost() {
        int fullCost = 0;
        for ( Product product : products ) {
            fullCost += product.getPriceEnd();
        }
        fullCost += productDelivery.getPriceEnd();
        // SMS adds its priceEnd only when wantSMS is set: products 2000, delivery 1500 and SMS 300
        // give 3800.
        if ( wantSMS ) {
            fullCost += productSms.getPriceEnd();
        }
        return fullCost;
    }

    public boolean isCodeExist() {
        return codeExist;
    }
}
