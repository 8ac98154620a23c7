/*
 * Marks one of the user's cards as the default on the server, running the request in the
 * background. It reports three known outcomes, plus an unexpected-error fallback. The listener
 * sees onTaskStart, then onTaskEnd, then at most one status callback; cancelTask suppresses that
 * last callback without stopping the request.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.CardsDefaultSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapCardsDefaultListener;

public class SoapCardsDefaultTask extends AsyncTask<Void, Void, SoapEngineResponse>
{
	private boolean isCanceled = false;
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
	private SoapCardsDefaultListener soapCardsDefaultListener;
	private String id; //card ID

	public SoapCardsDefaultTask(SoapCardsDefaultListener soapCardsDefaultListener, String id)
	{
		this.soapCardsDefaultListener = soapCardsDefaultListener;
		this.id = id;
	}

	public void cancelTask()
	{
		isCanceled  = true;
	}

	@Override
	public void onPreExecute()
	{
		isCanceled = false;
		soapCardsDefaultListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params)
	{
		// Sends only the card identifier; it runs on the worker thread, and the result is passed
		// unchanged to onPostExecute.
		return soapEngine.cardsDefault(id);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response)
	{
		// Called before the cancel check, so the listener gets it even after cancelTask.
		soapCardsDefaultListener.onTaskEnd();
		if(!isCanceled)
		{
			switch (response.getStatus())
			{
				case CardsDefaultSoapEngineResponse.STATUS_OK:
					soapCardsDefaultListener.onStatusOk();
					break;
				case CardsDefaultSoapEngineResponse.STATUS_CANNOT_SET_AS_DEFAULT:
					soapCardsDefaultListener.onStatusCannotSetAsDefault();
					break;
				case CardsDefaultSoapEngineResponse.STATUS_SESSION_EXPIRED:
					soapCardsDefaultListener.onStatusSessionExpired();
					break;
				default:
					// Any status other than the three above ends up here.
					soapCardsDefaultListener.onUnexpectedError();
					break;
			}
		}
	}
}
