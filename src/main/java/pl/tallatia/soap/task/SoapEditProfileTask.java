/*
 * Submits edited profile fields (phone, email, first and last name, street, city and zip code)
 * through the engine's editProfile and reports the result to SoapEditProfileListener. The fields
 * are copied out of SoapEditProfileData when the task is built, and the background step sends them
 * as seven separate strings. The response status selects one of seven specific callbacks or
 * onUnexpectedError, unless cancelTask was called before the task finished.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.EditProfileSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.data.SoapEditProfileData;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapEditProfileListener;

public class SoapEditProfileTask extends AsyncTask<Void, Void, SoapEngineResponse> {
	
	private SoapEditProfileListener soapEditProfileListener;
	private SoapEngine soapEngine;
	private boolean isCanceled = false;
	
	private String phone;
	private String email;
	private String firstName;
	private String lastName;
	private String street;
	private String city;
	private String zipCode;

	public SoapEditProfileTask(SoapEditProfileListener soapEditProfileListener, SoapEditProfileData editProfileData) {
		this.soapEditProfileListener = soapEditProfileListener;
		soapEngine = TallatiaApiEngine.getSoapEngine();
		
		// Reading the values now snapshots them, so calling setters on the data object after
		// construction does not change what is sent. A null editProfileData throws
		// NullPointerException here.
		phone = editProfileData.getPhone();
		email = editProfileData.getEmail();
		firstName = editProfileData.getFirstName();
		lastName = editProfileData.getLastName();
		street = editProfileData.getStreet();
		city = editProfileData.getCity();
		zipCode = editProfileData.getZipCode();
	}
	public void cancelTask() {
		isCanceled = true;
	}
	
	@Override
	public void onPreExecute() {
		isCanceled = false;
		soapEditProfileListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) {
		// Argument order must match editProfile's parameters: phone, email, first name, last name,
		// street, city, zip code. All are plain Strings, so a swap would still compile.
		return soapEngine.editProfile(phone, email, firstName, lastName, street, city, zipCode);
	}
	
	@Override
    protected void onPostExecute(SoapEngineResponse response) {
		soapEditProfileListener.onTaskEnd();
        if (!isCanceled) {
			switch (response.getStatus()) {
			
			case EditProfileSoapEngineResponse.STATUS_OK:
				soapEditProfileListener.onStatusOk();
				break;
			case EditProfileSoapEngineResponse.STATUS_PHONE_ALREADY_IN_DB:
				soapEditProfileListener.onStatusPhoneAlreadyInDb();
				break;
			case EditProfileSoapEngineResponse.STATUS_INVALID_PHONE_FORMAT:
				soapEditProfileListener.onStatusInvalidPhoneFormat();
				break;
			case EditProfileSoapEngineResponse.STATUS_SESSION_EXPIRED:
				soapEditProfileListener.onStatusSessionExpired();
				break;
			case EditProfileSoapEngineResponse.STATUS_EMAIL_ALREADY_IN_DB:
				soapEditProfileListener.onStatusEmailAlreadyInDb();
				break;
			case EditProfileSoapEngineResponse.STATUS_INVALID_EMAIL_FORMAT:
				soapEditProfileListener.onStatusInvalidEmailFormat();
				break;
			case EditProfileSoapEngineResponse.STATUS_NO_DATA_TO_EDIT:
				soapEditProfileListener.onStatusNoDataToEdit();
				break;
			default:
				soapEditProfileListener.onUnexpectedError();
				break;
			}
        }
	}
}
