/*
 * Sends a freeze-money request for one card, with its CVC2 and a force flag, on a background
 * thread, and maps the server status to one of seven listener callbacks, with onUnexpectedError
 * for any other status. onPreExecute clears the cancel flag and signals onTaskStart, and
 * doInBackground makes one blocking freezeMoney call. onPostExecute signals onTaskEnd before the
 * status switch, which cancelTask suppresses without stopping the request.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.CardsFreezeMoneySoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapCardsFreezeMoneyListener;

public class SoapCardsFreezeMoneyTask extends AsyncTask<Void, Void, SoapEngineResponse>
{
	private boolean isCanceled = false;
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
	private SoapCardsFreezeMoneyListener soapCardsFreezeMoneyListener;
	private String id; //card ID
	private boolean force;
	private String cvc2;

	/**
	 * The constructor takes id, cvc2, force, which is also the order in which freezeMoney receives
	 * them, although the fields are assigned in a different order.
	 */
	public SoapCardsFreezeMoneyTask(SoapCardsFreezeMoneyListener soapCardsFreezeMoneyListener, String id, String cvc2, boolean force)
	{
		this.soapCardsFreezeMoneyListener = soapCardsFreezeMoneyListener;
		this.id = id;
		this.force = force;
		this.cvc2 = cvc2;
	}

	/**
	 * Only sets the flag that onPostExecute checks; the request still completes and onTaskEnd is
	 * still delivered.
	 */
	public void cancelTask()
	{
		isCanceled  = true;
	}

	@Override
	public void onPreExecute()
	{
		isCanceled = false;
		soapCardsFreezeMoneyListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params)
	{
		// Runs on the worker thread; its result is passed unchanged to onPostExecute.
		return soapEngine.freezeMoney(id, cvc2, force);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response)
	{
		// Called before the cancel check, so the listener always hears that the task finished.
		soapCardsFreezeMoneyListener.onTaskEnd();
		if(!isCanceled)
		{
			switch (response.getStatus())
			{
				case CardsFreezeMoneySoapEngineResponse.STATUS_OK:
					soapCardsFreezeMoneyListener.onStatusOk();
					break;
				case CardsFreezeMoneySoapEngineResponse.STATUS_REJECT:
					soapCardsFreezeMoneyListener.onStatusReject();
					break;
				case CardsFreezeMoneySoapEngineResponse.STATUS_INVALID_CARD:
					soapCardsFreezeMoneyListener.onStatusInvalidCard();
					break;
				case CardsFreezeMoneySoapEngineResponse.STATUS_CARD_ALREADY_FREEZED:
					soapCardsFreezeMoneyListener.onStatusCardAlreadyFreezed();
					break;
				case CardsFreezeMoneySoapEngineResponse.STATUS_SESSION_EXPIRED:
					soapCardsFreezeMoneyListener.onStatusSesionExpired();
					break;
				case CardsFreezeMoneySoapEngineResponse.STATUS_ERROR:
					soapCardsFreezeMoneyListener.onStatusError();
					break;
				case CardsFreezeMoneySoapEngineResponse.STATUS_CARD_BLOCKED:
					soapCardsFreezeMoneyListener.onStatusCardBlocked();
					break;
				// Any status without a case above ends up here.
				default:
					soapCardsFreezeMoneyListener.onUnexpectedError();
					break;
			}
		}
	}
}
