/*
 * Carries a discount code and the basket products, with the delivery product appended last. The
 * code goes into the computeDiscount URL, and generateJson produces the JSON that is sent as the
 * products part of the request body.
 */
package pl.tallatia.eurofloris.rest.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.type.Product;

public class RestDataEurofloristDiscountFull {

	private final ArrayList<Product> products;
	private final String discountCode;
	
	/**
	 * The delivery product is added to a copy of the caller's list, which stays as it was.
	 */
	public RestDataEurofloristDiscountFull(String discountCode, ArrayList<Product> products, Product productDelivery) {
		
		SimpleLog.d("products size  = " + products.size());
		this.discountCode = discountCode;
		this.products = new ArrayList<Product>(products);
		this.products.add(productDelivery);
	}

	public String getDiscountCode() {
		return discountCode;
	}
	
	/**
	 * Returns the held list itself, so changes made through it show up in later generateJson
	 * output.
	 */
	public ArrayList<Product> getProducts() {
		return products;
	}

	public String generateJson() throws JSONException {
		
		JSONArray productsArray = new JSONArray();
		
		for( Product product : products ) {
			
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("id", product.getProductId());
			jsonObject.put("identifier", product.getCreatedBasket());
			// Both price fields take the selected price, so each product is sent with equal start
			// and end prices.
			jsonObject.put("priceStart", product.getPriceSelected());
			jsonObject.put("priceEnd", product.getPriceSelected());
			jsonObject.put("flower", product.isFlower());
			jsonObject.put("delivery", product.isDelivery());

			productsArray.put(jsonObject);
		}
		
		// The result has the shape {"products": [...]}, with one object per product in list order
		// and the delivery product last.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("products", productsArray);
        
        SimpleLog.d(jsonObject.toString());
		
		return jsonObject.toString();
	}
}
