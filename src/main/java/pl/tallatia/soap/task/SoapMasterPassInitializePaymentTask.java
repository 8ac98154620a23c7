/*
 * Starts a payment through the engine's sendMasterpassInitializePayment with a description,
 * quantity, amount and image URL, and hands the raw response to a SoapTaskListener. The engine is
 * supplied by the caller rather than taken from TallatiaApiEngine.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.listener.SoapTaskListener;

public class SoapMasterPassInitializePaymentTask extends AsyncTask<Void, Void, SoapEngineResponse> {

	private SoapTaskListener soapTaskListener;
	private SoapEngine soapEngine;
	private boolean isCanceled = false;
	private String description;
	private String imageUrl;
	private int quantity;
	private int amount;

	/**
	 * Parameters follow the engine call's order: description, quantity, amount, imageUrl. Quantity
	 * and amount are both ints, so swapping them at a call site still compiles.
	 */
	public SoapMasterPassInitializePaymentTask(SoapEngine soapEngine, SoapTaskListener soapTaskListener, String description, int quantity, int amount, String imageUrl) {
		this.soapEngine = soapEngine;
		this.soapTaskListener = soapTaskListener;
		this.description = description;
		this.imageUrl = imageUrl;
		this.quantity = quantity;
		this.amount = amount;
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

		return soapEngine.sendMasterpassInitializePayment(description, quantity, amount, imageUrl);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response) {
		soapTaskListener.onTaskEnd(response);
	}
}
