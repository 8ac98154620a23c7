/*
 * Asks the server, through the engine's sendCheck, about the given phone number and forwards the
 * answer to SoapCheckListener. Besides user exists and user does not exist, the status can report
 * an invalid partner id, a denied platform or a deprecated app, each mapped to its own callback.
 * Any other value becomes onUnexpectedError.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.CheckSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapCheckListener;

public class SoapCheckTask extends AsyncTask<Void, Void, SoapEngineResponse> {
	
	private SoapCheckListener soapCheckListener;
	private SoapEngine soapEngine;
	private boolean isCanceled = false;
	private String phone;

	public SoapCheckTask(SoapCheckListener soapCheckListener, String phone) {
		this.soapCheckListener = soapCheckListener;
		soapEngine = TallatiaApiEngine.getSoapEngine();
		this.phone = phone;
	}
	public void cancelTask() {
		isCanceled = true;
	}
	
	@Override
	public void onPreExecute() {
		isCanceled = false;
		soapCheckListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) {
		// Runs on the AsyncTask worker thread, so the listener is not touched here; every listener
		// call happens in onPreExecute or onPostExecute on the main thread.
		return soapEngine.sendCheck(phone);
	}
	
	@Override
    protected void onPostExecute(SoapEngineResponse response) {
		soapCheckListener.onTaskEnd();
        if (!isCanceled) {
			switch (response.getStatus()) {
			
			case CheckSoapEngineResponse.STATUS_USER_EXISTS:
				soapCheckListener.onStatusUserExists();
				break;
			case CheckSoapEngineResponse.STATUS_USER_NOT_EXISTS:
				soapCheckListener.onStatusUserNotExists();
				break;
			case CheckSoapEngineResponse.STATUS_INVALID_PARTNER_ID:
				soapCheckListener.onStatusInvalidPartnerId();
				break;
			case CheckSoapEngineResponse.STATUS_PLATFORM_DENIED:
				soapCheckListener.onStatusPlatformDenied();
				break;
			case CheckSoapEngineResponse.STATUS_APP_DEPRECATED:
				soapCheckListener.onStatusAppDeprecated();
				break;
			default:
				soapCheckListener.onUnexpectedError();
				break;
			}
        }
	}
}
