/*
 * Holds the user's profile as the engine sets it into these package-private fields. All values are
 * text, and they stay null unless the status is 1.
 */
package pl.tallatia.api.soap;

/**
 * Reply to showProfile(): the user's profile data (status 1 only).
 */
public class ShowProfileSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                 = 1;
	public static final int STATUS_COULD_NOT_GET_DATA = 2;
	public static final int STATUS_SESSION_EXPIRED    = 5;

	String phone;
	String email;
	String firstName;
	String lastName;
	/**
	 * Held as a String, not a number, so callers must parse it themselves and handle text that is
	 * not numeric.
	 */
	String limit;
	String street;
	String city;
	String zipCode;

	public ShowProfileSoapEngineResponse()
	{
	}

	public String getPhone()
	{
		return phone;
	}

	public String getEmail()
	{
		return email;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getLimit()
	{
		return limit;
	}

	/** Street and number ("" when the reply has none). */
	public String getStreet()
	{
		return street;
	}

	public String getCity()
	{
		return city;
	}

	public String getZipCode()
	{
		return zipCode;
	}
}
