/*
 * Status codes for editing the profile. Codes 2, 3, 6 and 7 point at the phone or email field, and
 * 8 means nothing was sent to change.
 */
package pl.tallatia.api.soap;

/**
 * Reply to editProfile(...).
 */
public class EditProfileSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                   = 1;
	public static final int STATUS_PHONE_ALREADY_IN_DB  = 2;
	public static final int STATUS_INVALID_PHONE_FORMAT = 3;
	public static final int STATUS_SESSION_EXPIRED      = 5;
	public static final int STATUS_EMAIL_ALREADY_IN_DB  = 6;
	public static final int STATUS_INVALID_EMAIL_FORMAT = 7;
	public static final int STATUS_NO_DATA_TO_EDIT      = 8;

	public EditProfileSoapEngineResponse()
	{
	}
}
