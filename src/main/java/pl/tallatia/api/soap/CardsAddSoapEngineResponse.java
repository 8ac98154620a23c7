/*
 * Holds the result of adding a card: the status codes for the add call and the new card's id,
 * which only same-package code can set.
 */
package pl.tallatia.api.soap;

public class CardsAddSoapEngineResponse extends SoapEngineResponse
{
	String cardId;
    
    public static final int STATUS_OK 					        = 1;
    public static final int STATUS_INVALID_CARD_NUMBER			= 2;
    public static final int STATUS_CARD_ALREADY_EXISTS_IN_DATABASE = 3;
    public static final int STATUS_SESSION_EXPIRED              = 5;
    
    
    public CardsAddSoapEngineResponse()
    {
        super();
    }

    public String getCardId()
    {
        return cardId;
    }
}
