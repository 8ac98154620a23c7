/*
 * Plain holder of one shipping address, filled through its setters and read back through its
 * getters. Every field is a String and stays null until it is set, so callers must allow for null
 * parts.
 */
package pl.tallatia.api.soap;

/**
 * A shipping address as shippingsList returns it.
 */
public class Address
{
	/**
	 * The address's identifier, kept as text rather than a number.
	 */
	private String id;
	private String street;
	private String number;
	private String apartment;
	private String city;
	private String zipcode;
	private String countryCode;
	private String countrySubvision;

	/**
	 * No-argument constructor: the object starts empty and is filled field by field through the
	 * setters.
	 */
	public Address()
	{
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getStreet()
	{
		return street;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public String getApartment()
	{
		return apartment;
	}

	public void setApartment(String apartment)
	{
		this.apartment = apartment;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getZipcode()
	{
		return zipcode;
	}

	public void setZipcode(String zipcode)
	{
		this.zipcode = zipcode;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
	}

	/** The country subdivision (the reply's countrySubdivision). */
	public String getCountrySubvision()
	{
		return countrySubvision;
	}

	/**
	 * The field, getter and setter all use the same spelling, so callers must use
	 * getCountrySubvision and setCountrySubvision.
	 */
	public void setCountrySubvision(String countrySubvision)
	{
		this.countrySubvision = countrySubvision;
	}
}
