package pl.tallatia.eurofloris.ui.util;

import java.io.Serializable;
import java.util.ArrayList;

import pl.tallatia.api.util.PriceUtils;
import pl.tallatia.eurofloris.type.Product;

/**
 * Sumuje wartość koszyka wraz z kosztem dostawy i SMS.
 */
@SuppressWarnings("serial")
public class BasketSum implements Serializable {

	/**
	 * Amounts are integer grosz: 1990 is 19.90 and 300 is 3.00.
	 */
	private final int mPriceDeliveryStandard = 1990;
	private int mPriceDeliveryOther = 0;
	private final int mSmsCost = 300;

	private boolean mOtherDeliveryPrice = false;
	private boolean mWantSMS = false;

	public BasketSum(boolean otherDeliveryPrice, boolean wantSMS) {
		mOtherDeliveryPrice = otherDeliveryPrice;
		mWantSMS = wantSMS;
	}

	public String calculatePriceAsString(ArrayList<Product> products,
			boolean appendPLN) {
		return PriceUtils.convertIntToString(
				calculatePriceAsInt(products), appendPLN);
	}

	/**
	 * Metoda sprawdzająca listę zamówień i zwracająca kwotę, która ma być
	 * zapłacona.
	 * 
	 * @return kwota - liczba całkowita
	 */
	public int calculatePriceAsInt(ArrayList<Product> products) {

		int totalPrice = 0;

		for (Product product : products) {
			totalPrice += product.getPriceEnd();
		}

		// Exactly one delivery fee is always added, even for an empty product list. The other fee
		// defaults to 0, so that option gives free delivery.
		totalPrice += mOtherDeliveryPrice ? mPriceDeliveryOther : mPriceDeliveryStandard;

		if (mWantSMS)
			totalPrice += mSmsCost;

		return totalPrice;
	}

	/**
	 * Zwracamy wartość ceny za transport.
	 * 
	 * @return wartość dostawy
	 */
	public int getPriceDelivery() {
		return mOtherDeliveryPrice ? mPriceDeliveryOther : mPriceDeliveryStandard;
	}
}
