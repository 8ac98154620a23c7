/*
 * Keeps the shop's client-side state in the preferences store from StandardPrefs: saved sender and
 * receiver templates, the basket, the products being paid for, payment details, order history and
 * the app revision. List entries sit under one key each as a JSON array. Writers append with
 * addAndStoreObject, and readers parse the JSON with Gson into an array and copy it into a new
 * list. An empty string means nothing is stored. Single objects are cleared before storing, so
 * their array holds one element, which the getters read as element 0. Flags, numbers and strings
 * go through the editor and commit.
 */
package pl.tallatia.eurofloris.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.api.prefs.StandardPrefs;
import pl.tallatia.eurofloris.type.Order;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.UserTemplate;
import pl.tallatia.eurofloris.ui.util.DateEuroflotist;

public class Prefs extends StandardPrefs {

	
	/**
	 * Changing any of these key strings leaves data saved under the old name unreachable.
	 */
	private static final String KEY_USER_TEMPLATES = "user_templates";
	private static final String KEY_PAYMENT = "payment_items";
	private static final String KEY_BASKET = "basket_items";
	private static final String KEY_ORDERS = "orders";
	
	/**
	 * Every payment key from here down is wiped by both clearBasketAndPayment and
	 * clearPaymentAndExtras.
	 */
	private static final String KEY_PAYMENT_DATE = "payment_date";
	private static final String KEY_PAYMENT_INSTRUCTIONS = "payment_instruction";
	private static final String KEY_PAYMENT_FULL_COST = "payment_full_cost_int";
	private static final String KEY_PAYMENT_PRODUCT_DELIVERY = "payment_delivery_product";
	private static final String KEY_PAYMENT_DISCOUNT_CODE = "payment_discount_code";
	
	private static final String KEY_PAYMENT_USER_RECEIVER = "payment_items_payment_user_receiver";
	private static final String KEY_PAYMENT_USER_SENDER = "payment_items_payment_user_sender";
	
	private static final String KEY_PAYMENT_WANT_SMS = "payment_want_sms";
	private static final String KEY_PAYMENT_MASTERCARD_PROMOTION = "payment_mastercard_promotion";

	private static final String KEY_APP_REVISION = "app_revision";

	public Prefs(final Context presetContext) {
		super(presetContext);
	}
	
	/**
	 * Appends without checking for an existing template with the same lastEdit.
	 */
	public void addUserTemplate(UserTemplate item){
		super.addAndStoreObject(item, KEY_USER_TEMPLATES);
	}
	
	/**
	 * lastEdit works as the template's identity: the stored copy with the same value is removed,
	 * and the item is re-added with a new timestamp, so it moves to the end. If nothing matches or
	 * nothing is stored, this just adds the item. Example: stored lastEdit values 100 and 250;
	 * editing the 250 item removes index 1, then appends it stamped with the current time.
	 */
	public void editUserTemplate(UserTemplate item){
		
		
			
			String data=super.loadObjectAsJson(KEY_USER_TEMPLATES);
			if(!data.equals("")){
				
			Gson gson = new Gson();
			UserTemplate[] items = gson.fromJson(data,
					UserTemplate[].class);
			int i=0;
			for (UserTemplate userTemplate : items) {
				if(userTemplate.getLastEdit()==item.getLastEdit()){
					// Only the first match is removed; the parsed array and its index tell the
					// base class which element to drop.
					super.deleteObjectAtPos(i, items, KEY_USER_TEMPLATES);
					break;
				}
				i++;
			}
			
			}
			
			// Mutates the caller's object; the new timestamp is the identity that later edits must
			// match.
			item.setLastEdit(System.currentTimeMillis());
			super.addAndStoreObject(item, KEY_USER_TEMPLATES);
		
		
	}
	
	public ArrayList<UserTemplate> getUserTemplates(){
		String data=super.loadObjectAsJson(KEY_USER_TEMPLATES);
		
		ArrayList<UserTemplate> list;
		if(!data.equals("")){
			Gson gson = new Gson();
			UserTemplate[] items = gson.fromJson(data,
					UserTemplate[].class);
			
			list=new ArrayList<UserTemplate>();
			Collections.addAll(list, items);
			
			
		}else{
			list=new ArrayList<UserTemplate>();
		}
		return list;
	}
	
	/**
	 * Filters a freshly parsed full list; the result is empty when no template has that type.
	 */
	public ArrayList<UserTemplate> getUserTemplates(UserTemplate.USER_TEMPLATE_TYPE type){
		
		ArrayList<UserTemplate> list=new ArrayList<UserTemplate>();
		
		for (UserTemplate userTemplate : getUserTemplates()) {
			if(userTemplate.getType()==type){
				list.add(userTemplate);
			}
		}
		
		return list;
	}
        
        /**
         * createdBasket is the basket item's identity, used by findInBasketProductByCreated and
         * deleteProductFromBasket.
         */
        public void addProductToBasket(Product product){
		SimpleLog.d("adding to basket " + product.getName() + " price " + product.getPriceBrutto()+" selected price "+product.getPriceSelected()+"time " + System.currentTimeMillis());
                product.setCreatedBasket(System.currentTimeMillis());
                // wait so the next product gets a different creation timestamp
                try {
                    // Deletion removes the first product with a matching timestamp, so two
                    // products sharing one would make it remove the wrong one. The interrupt is
                    // swallowed.
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                }
                super.addAndStoreObject(product, KEY_BASKET);
        }
        
        /**
         * Linear scan of a freshly parsed copy. The returned Product is not linked to storage, so
         * changes to it are not saved. Returns null when the basket is empty or no timestamp
         * matches.
         */
        public Product findInBasketProductByCreated(long time){
            String data=super.loadObjectAsJson(KEY_BASKET);
            
            
            if(!data.equals("")){
                Gson gson = new Gson();
                Product[] items = gson.fromJson(data,
				Product[].class);
                
                for (Product product : items) {
                    
                    if(product.getCreatedBasket()==time){
                        return product;
                    }
                }
            }
            
            return null;
        }
        
        /**
         * Matches by timestamp, not by reference, so any copy of the product deletes the stored
         * one. If nothing matches, the basket is unchanged.
         */
        public void deleteProductFromBasket(Product product){
            String data=super.loadObjectAsJson(KEY_BASKET);
            if(!data.equals("")){
                Gson gson = new Gson();
                Product[] items = gson.fromJson(data,
				Product[].class);
                
                int i=0;
                for (Product product2 : items) {
                    if(product2.getCreatedBasket()==product.getCreatedBasket()){
                        super.deleteObjectAtPos(i, items, KEY_BASKET);
                        break;
                    }
                    i++;
                }
            }
        }
	
	public ArrayList<Product> getProductsFromBasket(){
		String data=super.loadObjectAsJson(KEY_BASKET);
		ArrayList<Product> list;
		if(!data.equals("")){
			Gson gson = new Gson();
			Product[] items = gson.fromJson(data,
					Product[].class);
			
			list=new ArrayList<Product>();
			Collections.addAll(list, items);
			
			
		}else{
			list=new ArrayList<Product>();
		}
		return list;
	}
	
	
	
	/**
	 * The payment list is kept apart from the basket and is appended to without removing
	 * duplicates.
	 */
	public void addProductToPayment(Product product){
		SimpleLog.d("adding to payment " + product.getName() + " price " + product.getPriceBrutto()+" selected price "+product.getPriceSelected()+" end price "+product.getPriceEnd());
		super.addAndStoreObject(product, KEY_PAYMENT);
	}
	
	public ArrayList<Product> getProductsFromPayment(){
		String data=super.loadObjectAsJson(KEY_PAYMENT);
		ArrayList<Product> list;
		if(!data.equals("")){
			Gson gson = new Gson();
			Product[] items = gson.fromJson(data,
					Product[].class);
			
			list=new ArrayList<Product>();
			Collections.addAll(list, items);
			
			
		}else{
			list=new ArrayList<Product>();
		}
		return list;
	}
	
	public void clearProductsPayment(){
		super.clear(KEY_PAYMENT);
	}
	
	/**
	 * commit writes synchronously; its success result is ignored.
	 */
	public void setPaymentWantSMSCode(boolean wantSMS){
		SharedPreferences.Editor edit=edit();
		edit.putBoolean(KEY_PAYMENT_WANT_SMS, wantSMS);
		edit.commit();
	}
	
	public boolean getPaymentWantSMSCode(){
		
		// A value of another type stored under this key is read as false instead of throwing.
		boolean want=false;
		try{
			want=super.getBoolean(KEY_PAYMENT_WANT_SMS, false);
		}catch(ClassCastException cce){
			
		}
		return want;
	}
	
	public void setPaymentMasterCardPromotion(boolean wantMasterCardPromotion){
		SharedPreferences.Editor edit=edit();
		edit.putBoolean(KEY_PAYMENT_MASTERCARD_PROMOTION, wantMasterCardPromotion);
		edit.commit();
	}
	
	public boolean getPaymentMasterCardPromotion(){
		
		boolean want=false;
		try{
			want=super.getBoolean(KEY_PAYMENT_MASTERCARD_PROMOTION, false);
		}catch(ClassCastException cce){
			
		}
		return want;
	}
	
	/**
	 * Clearing first keeps the stored array at one element, which getPaymentDate reads as
	 * items[0].
	 */
	public void setPaymentDate(DateEuroflotist date){
		super.clear(KEY_PAYMENT_DATE);
		super.addAndStoreObject(date, KEY_PAYMENT_DATE);
	}
	
	public DateEuroflotist getPaymentDate(){
		String data=super.loadObjectAsJson(KEY_PAYMENT_DATE);
		DateEuroflotist ret=null;
		if(!data.equals("")){
			Gson gson = new Gson();
			DateEuroflotist[] items = gson.fromJson(data,DateEuroflotist[].class);
			ret=items[0];
			
			
		}
		return ret;
	}
	
	/**
	 * Stored as a plain int; getPaymentFullCost returns 0 when it was never set.
	 */
	public void setPaymentFullCost(int full_cost_without_sms){
		SharedPreferences.Editor edit=edit();
		edit.putInt(KEY_PAYMENT_FULL_COST, full_cost_without_sms);
		edit.commit();
	}
	
	public int getPaymentFullCost(){
		
		return super.getInt(KEY_PAYMENT_FULL_COST, 0);
	}
	
	/**
	 * Same clear-then-store pattern as setPaymentDate, so getPaymentDeliveryProduct reads element
	 * 0.
	 */
	public void setPaymentDeliveryProduct(Product product){
		super.clear(KEY_PAYMENT_PRODUCT_DELIVERY);
		super.addAndStoreObject(product, KEY_PAYMENT_PRODUCT_DELIVERY);
	}
	
	public Product getPaymentDeliveryProduct(){
		String data=super.loadObjectAsJson(KEY_PAYMENT_PRODUCT_DELIVERY);
		Product ret=null;
		if(!data.equals("")){
			Gson gson = new Gson();
			Product[] items = gson.fromJson(data,Product[].class);
			ret=items[0];
			
			
		}
		return ret;
	}
	
	public void setPaymentDiscountCode(String discountCode){
		SharedPreferences.Editor edit=edit();
		edit.putString(KEY_PAYMENT_DISCOUNT_CODE, discountCode);
		edit.commit();
	}
	
	/**
	 * Empty string when no code was saved.
	 */
	public String getPaymentDiscountCode(){
		return super.getString(KEY_PAYMENT_DISCOUNT_CODE, "");
	}
	
	public void setPaymentInstructions(String instructions){
		SharedPreferences.Editor edit=edit();
		edit.putString(KEY_PAYMENT_INSTRUCTIONS, instructions);
		edit.commit();
	}
	
	public String getPaymentInstructions(){
		return super.getString(KEY_PAYMENT_INSTRUCTIONS, "");
	}
	
	/**
	 * Any type other than RECEIVER is stored as the sender.
	 */
	public void setPaymentUser(UserTemplate userTemplate){
		if(userTemplate.getType()==UserTemplate.USER_TEMPLATE_TYPE.RECEIVER){
			super.clear(KEY_PAYMENT_USER_RECEIVER);
			super.addAndStoreObject(userTemplate, KEY_PAYMENT_USER_RECEIVER);
		}else{
			super.clear(KEY_PAYMENT_USER_SENDER);
			super.addAndStoreObject(userTemplate, KEY_PAYMENT_USER_SENDER);
		}
	}
	
	/**
	 * Uses the same mapping as setPaymentUser: any non-RECEIVER type reads the sender slot.
	 * Returns null when that slot is empty.
	 */
	public UserTemplate getPaymentUser(UserTemplate.USER_TEMPLATE_TYPE type){
		String data;
		
		if(type==UserTemplate.USER_TEMPLATE_TYPE.RECEIVER){
			data=super.loadObjectAsJson(KEY_PAYMENT_USER_RECEIVER);
		}else{
			data=super.loadObjectAsJson(KEY_PAYMENT_USER_SENDER);
		}
		
		UserTemplate ret=null;
		if(!data.equals("")){
			Gson gson = new Gson();
			UserTemplate[] items = gson.fromJson(data,UserTemplate[].class);
			ret=items[0];
			
			
		}
		return ret;
	}
	
	
	/**
	 * Same keys as clearPaymentAndExtras plus the basket. Templates, orders and the app revision
	 * are kept.
	 */
	public void clearBasketAndPayment() {
		super.clear(KEY_BASKET);
		super.clear(KEY_PAYMENT);
		super.clear(KEY_PAYMENT_DATE);
		super.clear(KEY_PAYMENT_DISCOUNT_CODE);
		super.clear(KEY_PAYMENT_FULL_COST);
		super.clear(KEY_PAYMENT_INSTRUCTIONS);
		super.clear(KEY_PAYMENT_PRODUCT_DELIVERY);
		super.clear(KEY_PAYMENT_USER_RECEIVER);
		super.clear(KEY_PAYMENT_USER_SENDER);
		super.clear(KEY_PAYMENT_WANT_SMS);
		super.clear(KEY_PAYMENT_MASTERCARD_PROMOTION);

	}
	
	/**
	 * Leaves the basket intact, so the user can start the payment again with the same items.
	 */
	public void clearPaymentAndExtras() {
		super.clear(KEY_PAYMENT);
		super.clear(KEY_PAYMENT_DATE);
		super.clear(KEY_PAYMENT_DISCOUNT_CODE);
		super.clear(KEY_PAYMENT_FULL_COST);
		super.clear(KEY_PAYMENT_INSTRUCTIONS);
		super.clear(KEY_PAYMENT_PRODUCT_DELIVERY);
		super.clear(KEY_PAYMENT_USER_RECEIVER);
		super.clear(KEY_PAYMENT_USER_SENDER);
		super.clear(KEY_PAYMENT_WANT_SMS);
		super.clear(KEY_PAYMENT_MASTERCARD_PROMOTION);

	}
	
	/**
	 * Orders are only appended; no method in this class removes them.
	 */
	public void addOrder(Order order){
		SimpleLog.d("orders add");
		super.addAndStoreObject(order, KEY_ORDERS);
	}
	
	public ArrayList<Order> getOrders(){
		String data=super.loadObjectAsJson(KEY_ORDERS);
		
		ArrayList<Order> list;
		if(!data.equals("")){
			Gson gson = new Gson();
			Order[] items = gson.fromJson(data,
					Order[].class);
			
			list=new ArrayList<Order>();
			Collections.addAll(list, items);
			
			
		}else{
			list=new ArrayList<Order>();
		}
		return list;
			
	}
	
	/**
	 * 0 when no revision has been stored yet.
	 */
	public int getAppRevision(){
		return super.getInt(KEY_APP_REVISION, 0);
	}
	
	public void setAppRevision(int appRevision){
		final SharedPreferences.Editor edit = edit();
		edit.putInt(KEY_APP_REVISION, appRevision);
		edit.commit();
	}
	
	
}
