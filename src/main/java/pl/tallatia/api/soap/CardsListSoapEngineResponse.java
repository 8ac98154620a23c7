/*
 * Holds the result of listing cards: the status codes and a card list that starts empty and is
 * shared by reference, so changes made through getCards show up here.
 */
package pl.tallatia.api.soap;

import java.util.ArrayList;

public class CardsListSoapEngineResponse extends SoapEngineResponse
{
	ArrayList<Card> alCards = new ArrayList<Card>();
	
	public CardsListSoapEngineResponse()
	{
	}

	public ArrayList<Card> getCards()
	{
		return alCards;
	}

	public void setCards(ArrayList<Card> alCards)
	{
		this.alCards = alCards;
	}

    public static final int STATUS_OK 					= 1;
    public static final int STATUS_LIST_EMPTY 			= 2;
    public static final int STATUS_SESSION_EXPIRED      = 5;
}
