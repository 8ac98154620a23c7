/*
 * Builds fixed products that do not come from the catalog (add-ons, delivery, SMS) and computes
 * promotions, detail names, sort order and order totals for Product objects. Prices are integers
 * in hundredths, and totals divide by 100, so 2590 becomes 25.90.
 */
package pl.tallatia.eurofloris.type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.tallatia.api.mpm.util.SimpleLog;

public class ProductUtil {

	public static ArrayList<Product> getStaticProducts() {
		ArrayList<Product> products = new ArrayList<Product>();
		// The image base comes from the same system property that can override the export host,
		// falling back to the default host; each small photo URL is the base plus the id plus
		// ".jpg".
		final String address = System.getProperty("www.shop.example", "https://www.shop.example") + "/do/image/_mini/";
		final String ext = ".jpg";
		final int vat = 8;

		products.add(new Product("D008", "", address + "D008" + ext, "", "Odżywka do kwiatów", "", 100, vat, false));

		products.add(new Product("D003", "", address + "D003" + ext, "", "Czekoladki", "", 2590, vat, false));

		products.add(new Product("D002", "", address + "D002" + ext, "", "Kartka okolicznościowa", "", 990, vat, false));

		products.add(new Product("D006", "", address + "D006" + ext, "", "Koszyk owoców", "", 6990, vat, false));

		products.add(new Product("D001", "", address + "D001" + ext, "", "Wazon", "", 2990, vat, false));

		products.add(new Product("D005", "", address + "D005" + ext, "", "Maskotka", "", 2990, vat, false));
		return products;
	}

	/**
	 * The delivery price 1990 is written to both priceSelected and priceEnd, so totals see it
	 * without a promotion step; the SMS product below sets only priceSelected.
	 */
	public static Product getDeliveryProduct() {
		final int vat = 23;
		Product productDelivery = new Product("product_delivery", "", "", "", "delivery", "delivery_en", 1990, vat, false);
		productDelivery.setPriceSelected(1990);
		productDelivery.setPriceEnd(1990);
		productDelivery.setDelivery(true);
		return productDelivery;
	}
	
	public static Product getSMSProduct() {
		final int vat = 23;
		Product productSms = new Product("PDS", "", "", "", "SMS", "SMS", 300, vat, false);
		productSms.setPriceSelected(300);
		return productSms;
	}

	/**
	 * Does nothing unless the product is already marked as a promotion. A cash discount takes
	 * precedence over a percentage, is subtracted from priceSelected, and is clamped at zero: 1990
	 * minus 2500 gives 0.
	 */
	public static void updateDiscountForDelivery(Product productDelivery) {
		if (productDelivery.isPromotion()) {
			if (productDelivery.getDiscountCashInGr() > 0) {
				int priceInGr = productDelivery.getPriceSelected() - productDelivery.getDiscountCashInGr();
				if (priceInGr < 0) {
					priceInGr = 0;
				}
				productDelivery.setPriceEnd(priceInGr);
				productDelivery.setPromotion(true);
			} else if (productDelivery.getDiscountPercentage() > 0) {
				// The percentage path starts from priceBrutto and truncates the result: 15 percent
				// off 1990 is 1990 × 0.85 = 1691.5, stored as 1691.
				final int value = 100 - productDelivery.getDiscountPercentage();
				double percentage = value / 100d;
				int priceInGr = (int) (productDelivery.getPriceBrutto() * percentage);
				productDelivery.setPriceEnd(priceInGr);
				productDelivery.setPromotion(true);
			}
		}

	}

	/**
	 * Returns the name of the price variant whose value equals the selected price, or "" when none
	 * matches or the product has no details.
	 */
	public static String getProductDetailsName(Product product) {
		if (product.getProductDetails().size() != 0) {
			for (ProductDetails productDetails : product.getProductDetails()) {
				if (productDetails.getValue() == product.getPriceSelected()) {
					return productDetails.getName();
				}
			}
		}
		return "";
	}

	/**
	 * Sorts the caller's list in place by selected price, highest first, then keeps only products
	 * whose isFlower is true, so the output keeps that order.
	 */
	public static ArrayList<Product> getSortedFlowersDsc(ArrayList<Product> products) {
		ArrayList<Product> sortedFlowers = new ArrayList<Product>();
		ArrayList<Product> sorted = sortByPriceSelectedDesc(products);
		for (Product product : sorted) {
			SimpleLog.d("sorted " + product.getPriceSelected() + " isflower " + product.isFlower());
			if (product.isFlower()) {
				sortedFlowers.add(product);
			}
		}
		return sortedFlowers;
	}

	private static ArrayList<Product> sortByPriceSelectedDesc(ArrayList<Product> products) {
		Collections.sort(products, new Comparator<Product>() {
			public int compare(Product one, Product two) {
				return two.getPriceSelected() - one.getPriceSelected();
			}
		});
		return products;
	}

	/**
	 * Adds each product's net end price and the delivery's, then divides by 100; the gross method
	 * below adds end prices in the same way.
	 */
	public static Double computeNetFinalPrice(ArrayList<Product> products, Product productDelivery) {
		int netto = 0;
		for (Product product : products) {
			SimpleLog.d("netto " + product.getPriceEndNetto() + " for " + product.getPriceEnd());
			netto += product.getPriceEndNetto();

		}
		netto += productDelivery.getPriceEndNetto();
		SimpleLog.d("netto delivery" + productDelivery.getPriceEndNetto() + " for " + productDelivery.getPriceEnd());
		return netto / 100d;
	}

	public static Double computeGrossFinalPrice(ArrayList<Product> products, Product productDelivery) {
		int brutto = 0;
		for (Product product : products) {
			SimpleLog.d("brutto " + product.getPriceEndNetto() + " for " + product.getPriceEnd());
			brutto += product.getPriceEnd();

		}
		return (brutto + productDelivery.getPriceEnd()) / 100d;
	}
}
