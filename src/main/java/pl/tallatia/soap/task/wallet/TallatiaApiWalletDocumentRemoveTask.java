/*
 * Removes a wallet document by id through the shared SOAP engine on a background thread and
 * reports the outcome to a listener on the main thread. onPreExecute signals the start,
 * doInBackground makes the call, and onPostExecute maps the returned status to a callback. The
 * cancel flag hides only that final status callback; onTaskEnd still fires.
 */
package pl.tallatia.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.wallet.WalletDocumentRemoveSoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletDocumentRemoveListener;

public class TallatiaApiWalletDocumentRemoveTask
        extends AsyncTask<Void, Void, WalletDocumentRemoveSoapEngineResponse> {

    private TallatiaApiWalletDocumentRemoveListener listener;

    /**
     * Document id taken from the constructor and passed unchanged to documentRemove.
     */
    private String id;

    private boolean isCanceled = false;

    public TallatiaApiWalletDocumentRemoveTask(final TallatiaApiWalletDocumentRemoveListener listener,
                                            String idDocument) {
        this.listener = listener;
        this.id = idDocument;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Cleared so that only a cancel made after the task starts suppresses the result.
        isCanceled = false;
        listener.onTaskStart();
    }

    @Override
    protected WalletDocumentRemoveSoapEngineResponse doInBackground(Void... params) {
        // Runs to completion even after cancelTask, because the flag is read only in
        // onPostExecute.
        return TallatiaApiEngine.getSoapEngine().documentRemove(id);
    }

    @Override
    protected void onPostExecute(WalletDocumentRemoveSoapEngineResponse response) {
        // Called before the cancel check, so it fires on every run.
        listener.onTaskEnd();

        if (!isCanceled) {
            switch (response.getStatus()) {
                case WalletDocumentRemoveSoapEngineResponse.STATUS_OK:
                    listener.onStatusOk();
                    break;
                case WalletDocumentRemoveSoapEngineResponse.STATUS_FAILED:
                    listener.onStatusFailed();
                    break;
                // A missing id has its own callback, distinct from the generic failure above.
                case WalletDocumentRemoveSoapEngineResponse.STATUS_NO_DOCUMENT_FOUND:
                    listener.onStatusNoDocumentFound();
                    break;
                case WalletDocumentRemoveSoapEngineResponse.STATUS_SESSION_EXPIRED:
                    listener.onStatusSessionExpired();
                    break;
                // Catches every status not matched above.
                default:
                    listener.onUnexpectedError();
                    break;
            }
        }
    }
}
