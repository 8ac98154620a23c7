/*
 * Registers a new user with an email, phone, first and last name and a mailing value taken from
 * SoapRegisterData, and reports the server's answer through SoapRegisterListener. The response
 * status picks one of nine callbacks covering success, a duplicate or malformed email, card
 * problems, partner and platform refusals, a missing field and a weak password. Any other status
 * becomes onUnexpectedError. As in the other tasks, cancelTask suppresses only these status
 * callbacks.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.RegisterSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.data.SoapRegisterData;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapRegisterListener;

public class SoapRegisterTask extends AsyncTask<Void, Void, SoapEngineResponse> {
	
	private SoapRegisterListener soapRegisterListener;
	private SoapEngine soapEngine;
	private boolean isCanceled = false;
	/**
	 * Held by reference, and its getters are read in doInBackground, so the values sent are the
	 * ones present when the background step runs, not at construction.
	 */
	private SoapRegisterData mData;

	public SoapRegisterTask(SoapRegisterListener soapRegisterListener, SoapRegisterData registerData) {
		this.soapRegisterListener = soapRegisterListener;
		soapEngine = TallatiaApiEngine.getSoapEngine();
		mData = registerData;
	}
	public void cancelTask() {
		isCanceled = true;
	}
	
	@Override
	public void onPreExecute() {
		isCanceled = false;
		soapRegisterListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) {
		// Runs on a worker thread, so mData should not be modified from the main thread while the
		// task is running.
		return soapEngine.register(mData.getEmail(), mData.getPhone(), mData.getFirstname(), mData.getLastname(), mData.getMailing());
	}
	
	@Override
    protected void onPostExecute(SoapEngineResponse response) {
		soapRegisterListener.onTaskEnd();
        if (!isCanceled) {
			switch (response.getStatus()) {
			
			case RegisterSoapEngineResponse.STATUS_OK:
				soapRegisterListener.onStatusOk();
				break;
			case RegisterSoapEngineResponse.STATUS_EMAIL_ALREADY_IN_DB:
				soapRegisterListener.onStatusEmailAlreadyInDb();
				break;
			case RegisterSoapEngineResponse.STATUS_INVALID_EMAIL_FORMAT:
				soapRegisterListener.onStatusInvalidEmailFormat();
				break;
			case RegisterSoapEngineResponse.STATUS_CARD_ALREADY_IN_DB:
				soapRegisterListener.onStatusCardAlreadyInDb();
				break;
			case RegisterSoapEngineResponse.STATUS_INVALID_CARD_NUMBER:
				soapRegisterListener.onStatusInvalidCardNumber();
				break;
			case RegisterSoapEngineResponse.STATUS_INVALID_PARTNER_ID:
				soapRegisterListener.onStatusInvalidPartnerId();
				break;
			case RegisterSoapEngineResponse.STATUS_PLATFORM_DENIED:
				soapRegisterListener.onStatusPlatformDenied();
				break;
			case RegisterSoapEngineResponse.STATUS_REQUIRED_FIELD_MISSING:
				soapRegisterListener.onStatusRequiredFieldMissing();
				break;
			case RegisterSoapEngineResponse.STATUS_PASSWORD_TOO_EASY:
				soapRegisterListener.onStatusPasswordToEasy();
				break;
			default:
				soapRegisterListener.onUnexpectedError();
				break;
			}
        }
	}
}
