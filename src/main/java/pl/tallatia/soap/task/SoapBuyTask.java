/*
 * Makes a single purchase on a background thread and hands the raw server response to a generic
 * task listener. onPreExecute signals onTaskStart on the UI thread, and doInBackground makes one
 * blocking buy call with the stored arguments. onPostExecute passes the response to onTaskEnd
 * without looking at its status, so the listener handles the status itself.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapTaskListener;

public class SoapBuyTask extends AsyncTask<Void, Void, SoapEngineResponse>
{
	private boolean isCanceled = false;
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
	private SoapTaskListener soapTaskListener;
	private int amount;
	private String itemId;
	private String data;
	private String cardId;
	private String cvc2;
	private String merchant;
	private boolean force;

	/**
	 * The arguments are passed to the engine in exactly this order, which is the same set of
	 * fields one SoapBuyGroupTaskElement carries.
	 */
	public SoapBuyTask(SoapTaskListener soapTaskListener, int amount, String itemId, String data, String cardId,
			String cvc2, String merchant, boolean force)
	{
		this.soapTaskListener = soapTaskListener;
		this.amount = amount;
		this.itemId = itemId;
		this.data = data;
		this.cardId = cardId;
		this.cvc2 = cvc2;
		this.merchant = merchant;
		this.force = force;
	}

	public void cancelTask()
	{
		isCanceled  = true;
	}

	@Override
	public void onPreExecute()
	{
		isCanceled = false;
		soapTaskListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params)
	{
		return soapEngine.buy(amount, itemId, data, cardId, cvc2, merchant, force);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response)
	{
		// The response reaches the listener as the base SoapEngineResponse type; any cast to a
		// buy-specific response is left to the listener.
		soapTaskListener.onTaskEnd(response);
	}
}
