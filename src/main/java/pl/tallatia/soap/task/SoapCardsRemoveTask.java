/*
 * Removes one card, identified by the id given at construction, by calling the engine's
 * cardsRemove on a background thread. The listener gets onTaskStart before the call and onTaskEnd
 * after it. It then gets one callback chosen by the response status, unless cancelTask was called
 * in between.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.CardsRemoveSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapCardsRemoveListener;

public class SoapCardsRemoveTask extends AsyncTask<Void, Void, SoapEngineResponse> {
	
	private SoapCardsRemoveListener soapCardsRemoveListener;
	private SoapEngine soapEngine;
	private boolean isCanceled = false;
	private String id;

	public SoapCardsRemoveTask(SoapCardsRemoveListener soapCardsRemoveListener, String id) {
		this.soapCardsRemoveListener = soapCardsRemoveListener;
		soapEngine = TallatiaApiEngine.getSoapEngine();
		this.id = id;
	}
	public void cancelTask() {
		isCanceled = true;
	}
	
	@Override
	public void onPreExecute() {
		// Clearing the flag here discards any cancelTask made before execute; only a cancel
		// between start and finish suppresses the status callback.
		isCanceled = false;
		soapCardsRemoveListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) {
		return soapEngine.cardsRemove(id);
	}
	
	@Override
    protected void onPostExecute(SoapEngineResponse response) {
		soapCardsRemoveListener.onTaskEnd();
        if (!isCanceled) {
			switch (response.getStatus()) {
			
			case CardsRemoveSoapEngineResponse.STATUS_OK:
				soapCardsRemoveListener.onStatusOk();
				break;
			case CardsRemoveSoapEngineResponse.STATUS_CANNOT_DELETE_CARD:
				soapCardsRemoveListener.onStatusCannotDeleteCard();
				break;
			case CardsRemoveSoapEngineResponse.STATUS_SESSION_EXPIRED:
				soapCardsRemoveListener.onStatusSessionExpired();
				break;
			// Any status other than the three matched above lands here.
			default:
				soapCardsRemoveListener.onUnexpectedError();
				break;
			}
        }
	}
}
