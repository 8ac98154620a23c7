/*
 * Builds the order payload that RestEngine.sendOrders posts. The constructor does all the work up
 * front. It turns each product, plus an SMS product when requested, into an OrderedItem and its
 * JSON, maps the sender to an Orderer and the receiver to DeliveryData, and records the device IP,
 * the current time, the delivery cost and the totals. It also keeps the discount code when that
 * code qualifies. generateJson then assembles these prepared pieces into one JSON object. The
 * three nested classes each write their own JSON object.
 */
package pl.tallatia.eurofloris.rest.data;

import android.content.Context;

import com.google.gson.Gson;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.ProductUtil;
import pl.tallatia.eurofloris.type.UserTemplate;
import pl.tallatia.eurofloris.ui.util.DateEuroflotist;

public class RestDataEurofloristOrders {

	private final String orderDate;
	private final String language;
	private final double netFinalPrice;
	private final double grossFinalPrice;
	private double deliveryCost;
	private final String ordererIP;
	
	private final ArrayList<String> discounts;
	
	/**
	 * Filled in parallel by the constructor: orderedItems holds the objects and orderedItemsObjs
	 * their JSON, and only the JSON array is sent.
	 */
	private ArrayList<OrderedItem> orderedItems = new ArrayList<OrderedItem>();
	private JSONArray orderedItemsObjs = new JSONArray();
	private JSONArray discountsArray = new JSONArray();
	
	private Orderer orderer;
	private DeliveryData deliveryData;
	
	private Context context;

	public RestDataEurofloristOrders(Context context,
			ArrayList<Product> products,
			UserTemplate receiver,
			UserTemplate sender,
			String instructions,
			boolean wantSMS,
			String discount,
			Product productDelivery,
			DateEuroflotist dateDeliveryEuroflotist) {
		
		this.context = context;
		
		// The SMS product is added to a copy of the caller's list, so it also counts in the item list
		// and in both totals computed below.
		if(wantSMS) {	
			products = new ArrayList<Product>(products);
			products.add(ProductUtil.getSMSProduct());
		}
		
		for(Product product : products) {
			
			
			OrderedItem orderedItem = new OrderedItem(product.getProductId(),
													product.getMessage(),
													ProductUtil.getProductDetailsName(product),
													product.getPriceSelectedAsDouble(), product.getPriceEndAsDouble());
			
			orderedItems.add(orderedItem);
			
			try {
				// If toJson fails for an item, that item stays in orderedItems but is missing from
				// the JSON that is sent.
				orderedItemsObjs.put(orderedItem.toJson());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The sender becomes the orderer. The username, company and nip slots are passed empty,
		// and the sender's phone fills mobile.
		orderer = new Orderer(sender.getFirstname(),
							sender.getLastname(),
							sender.getAddress(),
							sender.getCity(),
							"",
							sender.getPostcode(),
							sender.getEmail(),
							"",
							""
							, sender.getPhone());
		
		
		// The receiver becomes the delivery data. The receiver's phone fills both phone and
		// mobile, the ticket is empty, and the delivery date comes from the chosen date as a long.
		deliveryData = new DeliveryData(receiver.getFirstname(),
										receiver.getLastname(),
										receiver.getPhone(),
										instructions,
										receiver.getAddress(),
										receiver.getCity(),
										receiver.getPostcode(),
										receiver.getEmail(),
										"",
										receiver.getCompany(),
										receiver.getPhone(),
										dateDeliveryEuroflotist.getDeliveryDate());
		
		
		
		// Looked up once here; the value is an empty string when no non-loopback address is found.
		this.ordererIP = getLocalIpAddress();
		// The time of building, as epoch milliseconds in text form.
		this.orderDate = String.valueOf(System.currentTimeMillis());
		this.language = "PL";

		
		// The delivery price is divided by 100.0 to give a double, so for example 1500 becomes
		// 15.0.
		this.deliveryCost =  productDelivery.getPriceEnd()/100.0;
		
		this.netFinalPrice = ProductUtil.computeNetFinalPrice(products,productDelivery);
		this.grossFinalPrice = ProductUtil.computeGrossFinalPrice(products,productDelivery);

		discounts = new ArrayList<String>();

		// A discount is kept only when it contains no hyphen. For example, SPRING10 is sent, while
		// any text containing '-' leaves the discounts array empty. A null discount throws at this
		// call.
		if(!discount.contains("-")) {
			discounts.add(discount);
			discountsArray.put(discount);
		}
	}
	
	/**
	 * Only assembles values fixed by the constructor. The orderer and delivery data are serialized
	 * again on each call, while the item and discount arrays are reused.
	 */
	public String generateJson() throws JSONException {
	    JSONObject returnObject = new JSONObject();
		returnObject.put("orderDate",orderDate);
		returnObject.put("language",language);
		returnObject.put("netFinalPrice",netFinalPrice);
		returnObject.put("grossFinalPrice",grossFinalPrice);
		returnObject.put("deliveryCost",deliveryCost);
		returnObject.put("discounts", discountsArray);
		returnObject.put("orderer",orderer.toJson());
		returnObject.put("deliveryData",deliveryData.toJson());
		returnObject.put("orderedItems", orderedItemsObjs);


        SimpleLog.d(returnObject.toString());

		return returnObject.toString();
	}
	


	/**
	 * Walks the network interfaces and returns the text form of the first non-loopback address
	 * found, which may be IPv4 or IPv6. A SocketException, or no such address, gives an empty
	 * string.
	 */
	public String getLocalIpAddress() {
		
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {

						String ip = inetAddress.getHostAddress();
						SimpleLog.d( "ip address " + ip);
						return ip;
					}
				}
			}
		} catch (SocketException ex) {
			SimpleLog.d( "ip address error");
		}
		return "";
	} 

	/**
	 * One order line with product id, message, description and prices. The amount is fixed at 1
	 * for every line.
	 */
	public static class OrderedItem {
		
		private final String product;
		private final String ticket;
		private final String description;
		private final int amount;
		private double startPrice;
		private double endPrice;
		
		public OrderedItem(String product, String ticket, String description, double startPrice, double endPrice) {
			
			this.product = product;
			this.ticket = ticket;
			this.description = description;
			this.amount = 1;
			this.startPrice = startPrice;
			this.endPrice = endPrice;
		}
		
		public JSONObject toJson() throws JSONException {


			JSONObject jsonObject = new JSONObject();
			jsonObject.put("product", product);
			jsonObject.put("ticket", ticket);
			jsonObject.put("description", description);
			jsonObject.put("amount", amount);
			jsonObject.put("startPrice", startPrice);
			jsonObject.put("endPrice", endPrice);

			return jsonObject;
		}

		/**
		 * Gson serializes the fields by reflection; only toJson feeds the request.
		 */
		@Override
		public String toString() {

			Gson gson = new Gson();
			return gson.toJson(this);
		}

	}
	
	public static class Orderer {
		
		private final String firstName;
		private final String lastName;  
		private final String street;
		private final String countryCode = "PL";
		private final String city;
		private final String username;
		private final String postalCode;
		private final String email;
		private final String company ;
		private final String mobile ;

		
		public Orderer(String firstName,
						String lastName,  
						String street,
						String city,
						String username, 
						String postalCode,
						String email,
						String company ,
						String nip,
						String mobile ) {
			
			this.firstName = firstName;
			this.lastName = lastName;
			this.street = street;
			this.city = city;
			this.username = username;
			this.postalCode = postalCode;
			this.email = email;
			this.company = company;
			this.mobile = mobile;
		}

		/**
		 * Writes every field, the fixed countryCode included. The result goes under the orderer
		 * key in generateJson.
		 */
		public JSONObject toJson() throws JSONException {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("firstName", firstName);
			jsonObject.put("lastName", lastName);
			jsonObject.put("street", street);
			jsonObject.put("countryCode", countryCode);
			jsonObject.put("city", city);
			jsonObject.put("username", username);
			jsonObject.put("postalCode", postalCode);
			jsonObject.put("email", email);
			jsonObject.put("company", company);
			jsonObject.put("mobile", mobile);
			return jsonObject;
		}

		@Override
		public String toString() {

			Gson gson = new Gson();
			return gson.toJsonTree(this).toString();
		}

	}
		/**
		 * Receiver and delivery details. countryCode is PL and deliveryType is 0 for every
		 * instance, and deliveryDate is kept as the decimal text of the long passed in, for
		 * example 1500 becomes "1500".
		 */
		public static class DeliveryData {
		
		private final String firstName;
		private final String lastName;
		private final String phone;
		private final String instructions;
		private final String street;
		private final String countryCode="PL";
		private final String city;
		private final String postalCode;
		private final String email;
		private final String ticket;
		private final String company;
		private final String deliveryDate;
		private final String mobile;
		private final int deliveryType = 0;
		
		
		public DeliveryData(String firstName,
							String lastName,
							String phone,
							String instructions,
							String street,
							String city,
							String postalCode,
							String email,
							String ticket,
							String company,
							String mobile,
							long deliveryDate) {
			
			this.firstName = firstName;
			this.lastName = lastName;
			this.phone = phone;
			this.instructions = instructions;
			this.street = street;
			this.city = city;
			this.postalCode = postalCode;
			this.email = email;
			this.ticket = ticket;
			this.company = company;
			this.deliveryDate = String.valueOf(deliveryDate);
			this.mobile = mobile;	
		}
		
		/**
		 * Writes every field, both constants included. The result goes under the deliveryData key
		 * in generateJson.
		 */
		public JSONObject toJson() throws JSONException {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("firstName", firstName);
			jsonObject.put("lastName", lastName);
			jsonObject.put("phone", phone);
			jsonObject.put("instructions", instructions);
			jsonObject.put("street", street);
			jsonObject.put("countryCode", countryCode);
			jsonObject.put("city", city);
			jsonObject.put("postalCode", postalCode);
			jsonObject.put("email", email);
			jsonObject.put("ticket", ticket);
			jsonObject.put("company", company);

			jsonObject.put("deliveryDate", deliveryDate);
			jsonObject.put("mobile", mobile);
			jsonObject.put("deliveryType", deliveryType);


			return jsonObject;
		}

		@Override
		public String toString() {

			Gson gson = new Gson();
			return gson.toJson(this);
		}

	}

}
