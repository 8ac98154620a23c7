/*
 * Sends the device token to the server through the engine's argument-less setDeviceToken and
 * passes the raw response to a SoapTaskListener. This task passes no token value of its own, and
 * the engine is supplied by the caller.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.listener.SoapTaskListener;

public class SoapSetDeviceTokenTask extends AsyncTask<Void, Void, SoapEngineResponse> {
	
	private SoapTaskListener soapTaskListener;
	private SoapEngine soapEngine;
	private boolean isCanceled = false;

	public SoapSetDeviceTokenTask(SoapEngine soapEngine, SoapTaskListener soapTaskListener) {
		this.soapEngine = soapEngine;
		this.soapTaskListener = soapTaskListener;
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
		return soapEngine.setDeviceToken();
	}
	
	@Override
    protected void onPostExecute(SoapEngineResponse response) {
		// The listener receives the whole response and reads its status itself; this task does no
		// status mapping.
		soapTaskListener.onTaskEnd(response);
	}
}
