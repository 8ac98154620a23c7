/*
 * Holder for a product identifier, an end price and a delivery flag, all set once in the
 * constructor and read through getters.
 */
package pl.tallatia.eurofloris.type;

public class ProductSmall {

	private String identifier;

	private int priceEnd;

	private boolean delivery;

	public ProductSmall(String identifier, int priceEnd, boolean delivery) {
		super();
		this.identifier = identifier;
		this.priceEnd = priceEnd;
		this.delivery = delivery;
	}

	public String getIdentifier() {
		return identifier;
	}

	public int getPriceEnd() {
		return priceEnd;
	}

	public boolean isDelivery() {
		return delivery;
	}

}
