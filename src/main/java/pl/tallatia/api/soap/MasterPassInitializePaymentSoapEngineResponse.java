package pl.tallatia.api.soap;

/**
 * Reply to sendMasterpassInitializePayment(...): where to send the user to authorise the payment,
 * and the card it concerns.
 */
public class MasterPassInitializePaymentSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK              = 1;
	public static final int STATUS_SESSION_EXPIRED = 5;

	private String authorizationUrl;
	private String cardId;

	public MasterPassInitializePaymentSoapEngineResponse()
	{
	}

	public String getAuthorizationUrl()
	{
		return authorizationUrl;
	}

	public void setAuthorizationUrl(String authorizationUrl)
	{
		this.authorizationUrl = authorizationUrl;
	}

	public String getCardId()
	{
		return cardId;
	}

	public void setCardId(String cardId)
	{
		this.cardId = cardId;
	}
}
