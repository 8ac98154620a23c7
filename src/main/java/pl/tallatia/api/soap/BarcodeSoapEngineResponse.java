/*
 * Carries the server's answer to a barcode bill lookup: a status code plus the bill's details.
 * There are no setters, so the engine in this package writes the package-private fields directly.
 */
package pl.tallatia.api.soap;

/**
 * Reply to sendBillByBarcode(barcode).
 */
public class BarcodeSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK              = 1;
	public static final int STATUS_SESSION_EXPIRED = 5;

	// The bill's data, read on status 1 only.
	int amount;
	/**
	 * Like the other bill fields, this keeps its Java default (false, 0 or null) when the status
	 * is not 1, so callers check getStatus() first.
	 */
	boolean canZero;
	boolean amountEditable;
	String productName;
	String serviceProviderName;
	int totalAmount;
	int priceVatPercentage;
	int serviceId;
	int ctn;

	public BarcodeSoapEngineResponse()
	{
	}

	public int getAmount()
	{
		return amount;
	}

	public boolean isCanZero()
	{
		return canZero;
	}

	public boolean isAmountEditable()
	{
		return amountEditable;
	}

	public String getProductName()
	{
		return productName;
	}

	public String getServiceProviderName()
	{
		return serviceProviderName;
	}

	public int getTotalAmount()
	{
		return totalAmount;
	}

	public int getPriceVatPercentage()
	{
		return priceVatPercentage;
	}

	public int getServiceId()
	{
		return serviceId;
	}

	public int getCtn()
	{
		return ctn;
	}
}
