/*
 * Fetches all wallet documents through the shared SOAP engine on a background thread and hands
 * them to a listener on the main thread. AsyncTask orders the start callback, the request and the
 * dispatch. Only STATUS_OK carries data, via getAllDocuments; the other outcomes map to data-less
 * callbacks.
 */
package pl.tallatia.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.wallet.WalletDocumentsListSoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletDocumentsListListener;

public class TallatiaApiWalletDocumentsListTask
        extends AsyncTask<Void, Void, WalletDocumentsListSoapEngineResponse> {

    private TallatiaApiWalletDocumentsListListener listener;

    /**
     * Set by cancelTask and read in onPostExecute; the request itself is not interrupted.
     */
    private boolean isCanceled = false;


    public TallatiaApiWalletDocumentsListTask(final TallatiaApiWalletDocumentsListListener listener) {
        this.listener = listener;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Cleared so that a cancel issued before execute has no effect.
        isCanceled = false;
        listener.onTaskStart();
    }

    @Override
    protected WalletDocumentsListSoapEngineResponse doInBackground(Void... params) {
        // Takes no arguments, so every run asks for the full list.
        return TallatiaApiEngine.getSoapEngine().walletDocumentsList();
    }

    @Override
    protected void onPostExecute(WalletDocumentsListSoapEngineResponse response) {
        // Sent even for canceled tasks.
        listener.onTaskEnd();

        if (!isCanceled) {
            switch (response.getStatus()) {
                case WalletDocumentsListSoapEngineResponse.STATUS_OK:
                    // The documents are read from the response only on success.
                    listener.onStatusOk(response.getAllDocuments());
                    break;
                case WalletDocumentsListSoapEngineResponse.STATUS_FAILED:
                    listener.onStatusFailed();
                    break;
                case WalletDocumentsListSoapEngineResponse.STATUS_SESSION_EXPIRED:
                    listener.onStatusSessionExpired();
                    break;
                // Any unknown status code goes here.
                default:
                    listener.onUnexpectedError();
                    break;
            }
        }
    }
}
