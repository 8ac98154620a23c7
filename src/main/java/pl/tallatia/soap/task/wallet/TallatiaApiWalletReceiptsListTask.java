/*
 * Fetches all wallet receipts through the shared SOAP engine on a background thread and passes
 * them to a listener on the main thread. Start, request and dispatch are sequenced by AsyncTask.
 * Only STATUS_OK delivers data, via getAllReceipts. Failure, session expiry and invalid partner
 * each have their own callback, and onTaskEnd fires even after cancelTask.
 */
package pl.tallatia.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.wallet.WalletReceiptsListSoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletReceiptsListListener;

public class TallatiaApiWalletReceiptsListTask
        extends AsyncTask<Void, Void, WalletReceiptsListSoapEngineResponse> {

    private TallatiaApiWalletReceiptsListListener listener;

    /**
     * Only gates the status callbacks in onPostExecute; it does not stop the request.
     */
    private boolean isCanceled = false;


    public TallatiaApiWalletReceiptsListTask(final TallatiaApiWalletReceiptsListListener listener) {
        this.listener = listener;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Cleared so that only a cancel made after the start counts.
        isCanceled = false;
        listener.onTaskStart();
    }

    @Override
    protected WalletReceiptsListSoapEngineResponse doInBackground(Void... params) {
        // Takes no arguments, so every run asks for the full list.
        return TallatiaApiEngine.getSoapEngine().walletReceiptsList();
    }

    @Override
    protected void onPostExecute(WalletReceiptsListSoapEngineResponse response) {
        // Sent before the cancel check, so it always fires.
        listener.onTaskEnd();

        if (!isCanceled) {
            switch (response.getStatus()) {
                case WalletReceiptsListSoapEngineResponse.STATUS_OK:
                    listener.onStatusOk(response.getAllReceipts());
                    break;
                case WalletReceiptsListSoapEngineResponse.STATUS_FAILED:
                    listener.onStatusFailed();
                    break;
                case WalletReceiptsListSoapEngineResponse.STATUS_SESSION_EXPIRED:
                    listener.onStatusSessionExpired();
                    break;
                // Unlike the documents list, this task can also receive an invalid-partner status.
                case WalletReceiptsListSoapEngineResponse.STATUS_INVALID_PARTNER:
                    listener.onStatusInvalidPartner();
                    break;
                // Any unknown status code is routed here.
                default:
                    listener.onUnexpectedError();
                    break;
            }
        }
    }
}
