/*
 * Runs the engine's sendBillGetProvision with an amount string, a card id and a transaction count,
 * then passes the raw response to a generic SoapTaskListener. Unlike the tasks that call
 * TallatiaApiEngine.getSoapEngine, this one receives its engine from the caller, and interpreting
 * the status is left to the listener's onTaskEnd.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.listener.SoapTaskListener;

public class SoapGetProvisionTask extends AsyncTask<Void, Void, SoapEngineResponse> {

	private SoapTaskListener soapTaskListener;
	private SoapEngine soapEngine;
	private boolean isCanceled = false;
	/**
	 * Kept as a String and forwarded as is; this class does no parsing or formatting of the
	 * amount.
	 */
	private String amount;
	private String cardId;
	private int transactionsCount;

	public SoapGetProvisionTask(SoapEngine soapEngine, SoapTaskListener soapTaskListener, String amount, String cardId, int transactionsCount) {
		this.soapEngine = soapEngine;
		this.soapTaskListener = soapTaskListener;
		this.amount = amount;
		this.cardId = cardId;
		this.transactionsCount = transactionsCount;
	}

	public void cancelTask() {
		isCanceled = true;
	}

	@Override
	public void onPreExecute() {
		isCanceled = false;
		soapTaskListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) {
		return soapEngine.sendBillGetProvision(amount, cardId, transactionsCount);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response) {
		soapTaskListener.onTaskEnd(response);
	}

}
