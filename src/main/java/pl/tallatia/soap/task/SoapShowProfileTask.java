/*
 * Loads the user's profile on a background thread through the shared SOAP engine and delivers the
 * result to a listener on the main thread. On success, onPostExecute copies the response fields
 * into a TallatiaApiShowProfileResult. Other statuses map to their own callbacks. The listener
 * always gets onTaskStart and onTaskEnd; status callbacks are skipped once cancelTask has been
 * called after start.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.ShowProfileSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.data.result.TallatiaApiShowProfileResult;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapShowProfileListener;

public class SoapShowProfileTask extends AsyncTask<Void, Void, SoapEngineResponse> {

    private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();

    private SoapShowProfileListener soapShowProfileListener;

    /**
     * Only hides the outcome from the listener; it does not interrupt the engine call already in
     * progress.
     */
    private boolean isCanceled = false;

    public SoapShowProfileTask(final SoapShowProfileListener soapShowProfileListener) {
        this.soapShowProfileListener = soapShowProfileListener;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Cleared on start, so a cancel issued before execute is discarded.
        isCanceled = false;
        soapShowProfileListener.onTaskStart();
    }

    @Override
    protected SoapEngineResponse doInBackground(Void... params) {
        return soapEngine.showProfile();
    }

    @Override
    protected void onPostExecute(SoapEngineResponse response) {
        // Called whether or not the task was canceled, letting the listener always close what
        // onTaskStart opened.
        soapShowProfileListener.onTaskEnd();

        if (!isCanceled) {
            // Cast before the status is checked, so even error responses must be
            // ShowProfileSoapEngineResponse instances.
            final ShowProfileSoapEngineResponse engineRes = (ShowProfileSoapEngineResponse) response;
            switch (response.getStatus()) {
                case ShowProfileSoapEngineResponse.STATUS_OK:
                    // The fields are passed by position: phone, email, first name, last name,
                    // limit, street, city, zip code. Reordering either this list or the
                    // constructor's parameters would silently swap values that share a type.
                    final TallatiaApiShowProfileResult profileResult = new TallatiaApiShowProfileResult(
                            engineRes.getPhone(),
                            engineRes.getEmail(),
                            engineRes.getFirstName(),
                            engineRes.getLastName(),
                            engineRes.getLimit(),
                            engineRes.getStreet(),
                            engineRes.getCity(),
                            engineRes.getZipCode()
                    );
                    soapShowProfileListener.onStatusOk(profileResult);
                    break;
                case ShowProfileSoapEngineResponse.STATUS_COULD_NOT_GET_DATA:
                    soapShowProfileListener.onStatusCouldNotGetData();
                    break;
                case ShowProfileSoapEngineResponse.STATUS_SESSION_EXPIRED:
                    soapShowProfileListener.onStatusSessionExpired();
                    break;
                default:
                    // Statuses outside the three handled ones land here.
                    soapShowProfileListener.onUnexpectedError();
                    break;
            }


        }
    }
}
