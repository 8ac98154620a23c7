/*
 * Sends a new limit value to the server through the engine's changeLimit and reports the result to
 * SoapChangeLimitListener. The int limit is forwarded unchanged, and this class applies no range
 * check to it.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.ChangeLimitSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapChangeLimitListener;

public class SoapChangeLimitTask extends AsyncTask<Void, Void, SoapEngineResponse> {
	
	private SoapChangeLimitListener soapChangeLimitListener;
	private SoapEngine soapEngine;
	private boolean isCanceled = false;
	/**
	 * Captured at construction and read later on the background thread in doInBackground.
	 */
	private int limit;

	public SoapChangeLimitTask(SoapChangeLimitListener soapChangeLimitListener, int limit) {
		this.soapChangeLimitListener = soapChangeLimitListener;
		soapEngine = TallatiaApiEngine.getSoapEngine();
		this.limit = limit;
	}
	public void cancelTask() {
		isCanceled = true;
	}
	
	@Override
	public void onPreExecute() {
		isCanceled = false;
		soapChangeLimitListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) {
		return soapEngine.changeLimit(limit);
	}
	
	@Override
    protected void onPostExecute(SoapEngineResponse response) {
		// Called before the cancel check, so a canceled task still tells the listener it has
		// ended.
		soapChangeLimitListener.onTaskEnd();
        if (!isCanceled) {
			// STATUS_CANNOT_CHANGE_LIMIT has its own branch, separate from the default, so the
			// listener can tell a refused change apart from an unknown status.
			switch (response.getStatus()) {
			
			case ChangeLimitSoapEngineResponse.STATUS_OK:
				soapChangeLimitListener.onStatusOk();
				break;
			case ChangeLimitSoapEngineResponse.STATUS_CANNOT_CHANGE_LIMIT:
				soapChangeLimitListener.onStatusCannotChangeLimit();
				break;
			case ChangeLimitSoapEngineResponse.STATUS_SESSION_EXPIRED:
				soapChangeLimitListener.onStatusSessionExpired();
				break;
			default:
				soapChangeLimitListener.onUnexpectedError();
				break;
			}
        }
	}
}
