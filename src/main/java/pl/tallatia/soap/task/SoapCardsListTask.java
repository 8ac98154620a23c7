/*
 * Fetches the user's card list off the main thread and reports the outcome through
 * SoapCardsListListener. onPreExecute signals the start, doInBackground calls the engine's
 * cardsList, and onPostExecute signals the end. It then maps the response status to one listener
 * callback, and on success also stores the cards in TallatiaApiEngine. cancelTask only sets a flag
 * that skips the status callback and the store; it does not stop the request.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.CardsListSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapCardsListListener;

public class SoapCardsListTask extends AsyncTask<Void, Void, SoapEngineResponse> {
	
	private SoapCardsListListener soapCardsListListener;
	private SoapEngine soapEngine;
	private boolean isCanceled = false;

	/**
	 * The engine is obtained once here, at construction, not when the task is executed.
	 */
	public SoapCardsListTask(SoapCardsListListener soapCardsListListener) {
		this.soapCardsListListener = soapCardsListListener;
		soapEngine = TallatiaApiEngine.getSoapEngine();
	}
	public void cancelTask() {
		isCanceled = true;
	}
	
	@Override
	public void onPreExecute() {
		isCanceled = false;
		soapCardsListListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) {
		return soapEngine.cardsList();
	}
	
	@Override
    protected void onPostExecute(SoapEngineResponse response) {
		// onTaskEnd fires even after cancelTask, so every onTaskStart is matched by an end call;
		// only the status handling below is skipped.
		soapCardsListListener.onTaskEnd();
        if (!isCanceled) {
        	
        	// Assumes the engine's cardsList returns a CardsListSoapEngineResponse; any other
        	// response type throws ClassCastException here.
        	CardsListSoapEngineResponse engineResponse = (CardsListSoapEngineResponse) response;
        	
			switch (response.getStatus()) {
			
			case CardsListSoapEngineResponse.STATUS_OK:
				// The listener receives the cards before TallatiaApiEngine.setCards stores them,
				// so code run inside onStatusOk does not yet see the new list there.
				soapCardsListListener.onStatusOk(engineResponse.getCards());
				TallatiaApiEngine.setCards(engineResponse.getCards());
				break;
			case CardsListSoapEngineResponse.STATUS_LIST_EMPTY:
				soapCardsListListener.onStatusListEmpty();
				break;
			case CardsListSoapEngineResponse.STATUS_SESSION_EXPIRED:
				soapCardsListListener.onStatusSessionExpired();
				break;
			default:
				soapCardsListListener.onUnexpectedError();
				break;
			}
        }
	}
}
