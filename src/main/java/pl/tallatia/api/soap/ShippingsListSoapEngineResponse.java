package pl.tallatia.api.soap;

import java.util.ArrayList;

/**
 * Reply to shippingsList() and getPartnersShowcase().
 */
public class ShippingsListSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK              = 1;
	public static final int STATUS_ERROR           = 2;
	public static final int STATUS_SESSION_EXPIRED = 5;

	/** The addresses of a status 1 reply. */
	final ArrayList<Address> alAddresses = new ArrayList<Address>();

	public ShippingsListSoapEngineResponse()
	{
	}

	public ArrayList<Address> getAddresses()
	{
		return alAddresses;
	}
}
