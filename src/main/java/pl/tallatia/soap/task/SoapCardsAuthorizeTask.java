/*
 * Authorizes a stored card with a code and a PIN on a background thread and turns the reply into
 * one of eight status callbacks or an unexpected-error callback. onPreExecute on the UI thread
 * clears the cancel flag and signals onTaskStart, and doInBackground makes one blocking
 * authorizeCard call. onPostExecute then signals onTaskEnd and, if cancelTask was not called in
 * the meantime, switches on the status.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.CardsAuthorizeSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapCardsAuthorizeListener;

public class SoapCardsAuthorizeTask extends AsyncTask<Void, Void, SoapEngineResponse>
{
	private boolean isCanceled = false;
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
	private SoapCardsAuthorizeListener soapCardsAuthorizeListener;
	private String code;
	private String cardId;
	private String mPin;

	/**
	 * The argument order is code, cardId, pin, the same order in which doInBackground passes them
	 * to authorizeCard.
	 */
	public SoapCardsAuthorizeTask(SoapCardsAuthorizeListener soapCardsAuthorizeListener, String code, String cardId, String pin)
	{
		this.soapCardsAuthorizeListener = soapCardsAuthorizeListener;
		this.code = code;
		this.cardId = cardId;
		mPin = pin;
	}

	/**
	 * Only suppresses the status callbacks; the request is not interrupted and onTaskEnd still
	 * arrives.
	 */
	public void cancelTask()
	{
		isCanceled = true;
	}

	@Override
	public void onPreExecute()
	{
		isCanceled = false;
		soapCardsAuthorizeListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params)
	{
		return soapEngine.authorizeCard(code, cardId, mPin);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response)
	{
		// Called first and without checking the cancel flag, so every finished run reports its
		// end.
		soapCardsAuthorizeListener.onTaskEnd();
		if(!isCanceled)
		{
			switch (response.getStatus())
			{
				case CardsAuthorizeSoapEngineResponse.STATUS_OK:
					soapCardsAuthorizeListener.onStatusOk();
					break;
				case CardsAuthorizeSoapEngineResponse.STATUS_NO_FREEZE_MONEY:
					soapCardsAuthorizeListener.onStatusNoFreezeMoney();
					break;
				case CardsAuthorizeSoapEngineResponse.STATUS_CARD_NOT_FOUND:
					soapCardsAuthorizeListener.onStatusCardNotFound();
					break;
				case CardsAuthorizeSoapEngineResponse.STATUS_CARD_ALREADY_AUTHORIZED:
					soapCardsAuthorizeListener.onStatusCardAlreadyAuthorized();
					break;
				case CardsAuthorizeSoapEngineResponse.STATUS_SESSION_EXPIRED:
					soapCardsAuthorizeListener.onStatusSessionExpired();
					break;
				case CardsAuthorizeSoapEngineResponse.STATUS_ERROR:
					soapCardsAuthorizeListener.onStatusError();
					break;
				case CardsAuthorizeSoapEngineResponse.STATUS_BAD_AUTHORIZATION_CODE:
					soapCardsAuthorizeListener.onStatusBadAuthorizationCode();
					break;
				case CardsAuthorizeSoapEngineResponse.STATUS_CARD_BLOCKED:
					soapCardsAuthorizeListener.onStatusCardBlocked();
					break;
				// Reached for any status without a case above.
				default:
					soapCardsAuthorizeListener.onUnexpectedError();
					break;
			}
		}
	}
}
