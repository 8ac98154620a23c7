/*
 * Fetches the shipping address list on a background thread through the shared SOAP engine and
 * reports the outcome to a listener on the main thread. AsyncTask runs onPreExecute, then
 * doInBackground, then onPostExecute. The listener always gets onTaskStart and onTaskEnd, but gets
 * a status callback only if cancelTask was not called after the task started.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.ShippingsListSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapShippingsListListener;

public class SoapShippingsListTask extends AsyncTask<Void, Void, SoapEngineResponse> {

    private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();

    private SoapShippingsListListener soapShippingsListListener;

    /**
     * Set by cancelTask. It only suppresses the status callback; the engine call in doInBackground
     * still runs until it returns.
     */
    private boolean isCanceled = false;

    public SoapShippingsListTask(final SoapShippingsListListener soapShippingsListListener) {
        this.soapShippingsListListener = soapShippingsListListener;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Reset here, so calling cancelTask before execute has no effect once the task starts.
        isCanceled = false;
        soapShippingsListListener.onTaskStart();
    }

    @Override
    protected SoapEngineResponse doInBackground(Void... params) {
        return soapEngine.shippingsList();
    }

    @Override
    protected void onPostExecute(SoapEngineResponse response) {
        // Sent before the cancellation check, so a canceled task still pairs every onTaskStart
        // with an onTaskEnd.
        soapShippingsListListener.onTaskEnd();

        if (!isCanceled) {
            // The cast comes before the switch, so any response reaching this point must be of
            // this subtype, whatever its status.
            final ShippingsListSoapEngineResponse engineResponse = (ShippingsListSoapEngineResponse) response;
            switch (response.getStatus()) {
                case ShippingsListSoapEngineResponse.STATUS_OK:
                    soapShippingsListListener.onStatusOk(engineResponse.getAddresses());
                    break;
                case ShippingsListSoapEngineResponse.STATUS_ERROR:
                    soapShippingsListListener.onStatusError();
                    break;
                case ShippingsListSoapEngineResponse.STATUS_SESSION_EXPIRED:
                    soapShippingsListListener.onStatusUserNotFound();
                    break;
                default:
                    // Any status code not matched above goes here.
                    soapShippingsListListener.onUnexpectedError();
                    break;
            }
        }
    }
}
