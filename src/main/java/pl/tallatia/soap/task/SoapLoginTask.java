/*
 * Logs in with a phone number and SMS code in the background and reports the outcome through
 * SoapLoginListener. Unlike the other tasks, the credentials are not passed to the engine call
 * itself. onPreExecute stores them on the engine, and doInBackground then calls the argument-less
 * login, so these steps must keep this order. The status then picks one of eight callbacks, or
 * onUnexpectedError for any other value.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.LoginSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.data.SoapLoginData;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapLoginListener;

public class SoapLoginTask extends AsyncTask<Void, Void, SoapEngineResponse> {
	
	private SoapLoginListener soapLoginListener;
	private SoapEngine soapEngine;
	private boolean isCanceled = false;
	private SoapLoginData loginData;

	public SoapLoginTask(SoapLoginListener soapLoginListener, SoapLoginData soapLoginData) {
		this.soapLoginListener = soapLoginListener;
        soapEngine = TallatiaApiEngine.getSoapEngine();
        loginData = soapLoginData;
	}
	
	public void cancelTask() {
		isCanceled = true;
	}
	
	@Override
	public void onPreExecute() {
		isCanceled = false;
		// Runs on the main thread before doInBackground starts, so the phone and code are set on
		// the engine before login() runs.
		soapEngine.setPhone(loginData.getPhone());
		soapEngine.setSmsToken(loginData.getCode());
		soapLoginListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) {
		return soapEngine.login();
	}
	
	@Override
    protected void onPostExecute(SoapEngineResponse response) {
		soapLoginListener.onTaskEnd();
        if (!isCanceled) {
        	
        	// Assumes login() returns a LoginSoapEngineResponse; any other subtype would throw
        	// ClassCastException here.
        	LoginSoapEngineResponse engineResponse = (LoginSoapEngineResponse) response;
        	
			switch (engineResponse.getStatus()) {
			
				case LoginSoapEngineResponse.STATUS_OK:
					soapLoginListener.onStatusOk();
					break;
				case LoginSoapEngineResponse.STATUS_INVALID_CODE:
					soapLoginListener.onStatusInvalidCode();
					break;
				case LoginSoapEngineResponse.STATUS_ACCOUNT_SUSPENDED:
					soapLoginListener.onStatusAccountSuspended();
					break;
				case LoginSoapEngineResponse.STATUS_NO_USER_WITH_SUCH_PHONE: 
					soapLoginListener.onStatusNoUserWithSuchPhone();
					break;
				case LoginSoapEngineResponse.STATUS_MOBILE_ACCESS_DISABLED:
					soapLoginListener.onStatusMobileAccesDisabled();
					break;
				case LoginSoapEngineResponse.STATUS_INVALID_PARTNER_ID:
					soapLoginListener.onStatusInvalidPartnerId();
					break;
				case LoginSoapEngineResponse.STATUS_PLATFORM_DENIED:
					soapLoginListener.onStatusPlatformDenied();
					break;
				case LoginSoapEngineResponse.STATUS_APP_DEPRECATED:
					soapLoginListener.onStatusAppDeprecated();
					break;
				default:
					soapLoginListener.onUnexpectedError();
					break;
			}
        }
	}
}
