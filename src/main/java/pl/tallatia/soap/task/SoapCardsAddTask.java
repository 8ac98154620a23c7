/*
 * Registers a new payment card on the server in the background and reports the outcome through a
 * card-adding listener. The Card object is passed as is to the engine's cardsAdd call. On the UI
 * thread, onPostExecute signals onTaskEnd and then, unless cancelTask was called, maps the status
 * to a callback, passing the new card id on success.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.Card;
import pl.tallatia.api.soap.CardsAddSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapCardsAddListener;

public class SoapCardsAddTask extends AsyncTask<Void, Void, SoapEngineResponse>
{
	private boolean isCanceled = false;
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
	private SoapCardsAddListener soapCardsAddListener;
	private Card card;

	public SoapCardsAddTask(SoapCardsAddListener soapCardsAddListener, Card card)
	{
		this.soapCardsAddListener = soapCardsAddListener;
		this.card = card;
	}

	public void cancelTask()
	{
		isCanceled  = true;
	}

	@Override
	public void onPreExecute()
	{
		isCanceled = false;
		soapCardsAddListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params)
	{
		return soapEngine.cardsAdd(card);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response)
	{
		soapCardsAddListener.onTaskEnd();
		if(!isCanceled)
		{
			// The cast happens before the switch, so the engine must return a
			// CardsAddSoapEngineResponse here; any other type throws ClassCastException, even for
			// an error status.
			CardsAddSoapEngineResponse engineResponse = (CardsAddSoapEngineResponse) response;
			switch (response.getStatus())
			{
				case CardsAddSoapEngineResponse.STATUS_OK:
					// Only the success branch reads the card id from the response.
					soapCardsAddListener.onStatusOk(engineResponse.getCardId());
					break;
				case CardsAddSoapEngineResponse.STATUS_INVALID_CARD_NUMBER:
					soapCardsAddListener.onStatusInvalidCardNumber();
					break;
				case CardsAddSoapEngineResponse.STATUS_CARD_ALREADY_EXISTS_IN_DATABASE:
					soapCardsAddListener.onStatusCardAlreadyExistsInDatabase();
					break;
				case CardsAddSoapEngineResponse.STATUS_SESSION_EXPIRED:
					soapCardsAddListener.onStatusSessionExpired();
					break;
				default:
					// Any status without a case above ends up here.
					soapCardsAddListener.onUnexpectedError();
					break;
			}
		}
	}
}
