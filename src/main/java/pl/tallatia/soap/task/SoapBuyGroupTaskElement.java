/*
 * Holds the inputs for one purchase in a group buy and, once that purchase is made, the server's
 * response to it. The purchase fields are fixed at construction and read by SoapBuyGroupTask,
 * which then stores the reply through setBuySoapEngineResponse.
 */
package pl.tallatia.soap.task;

import pl.tallatia.api.soap.BuySoapEngineResponse;

public class SoapBuyGroupTaskElement
{
	/**
	 * Starts as an empty response, so an element the group loop never reached still returns an
	 * object rather than null, unless null is later passed to the setter.
	 */
	private BuySoapEngineResponse buySoapEngineResponse = new BuySoapEngineResponse();
	private final String itemId;
	private final String data;
	private final String cardId;
	private final String cvc2;
	private final String merchant;
	private final int amount;
	private final boolean force;

	public SoapBuyGroupTaskElement(int amount, String itemId, String data, String cardId, String cvc2, String merchant, boolean force)
	{
		this.itemId = itemId;
		this.data = data;
		this.cardId = cardId;
		this.cvc2 = cvc2;
		this.merchant = merchant;
		this.amount = amount;
		this.force = force;
	}

	public String getItemId()
	{
		return itemId;
	}

	public String getData()
	{
		return data;
	}

	public String getCardId()
	{
		return cardId;
	}

	public String getCvc2()
	{
		return cvc2;
	}

	public String getMerchant()
	{
		return merchant;
	}

	public int getAmount()
	{
		return amount;
	}

	public boolean isForce()
	{
		return force;
	}

	/**
	 * The only mutable state here; SoapBuyGroupTask calls it from the worker thread in
	 * doInBackground.
	 */
	public void setBuySoapEngineResponse(BuySoapEngineResponse buySoapEngineResponse)
	{
		this.buySoapEngineResponse = buySoapEngineResponse;
	}

	public BuySoapEngineResponse getBuySoapEngineResponse()
	{
		return buySoapEngineResponse;
	}
}
