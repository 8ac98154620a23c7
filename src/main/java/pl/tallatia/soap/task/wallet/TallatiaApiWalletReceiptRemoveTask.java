/*
 * Removes a wallet receipt by id through the shared SOAP engine on a background thread and reports
 * the result to a listener on the main thread. onPreExecute announces the start, doInBackground
 * performs the call, and onPostExecute translates the status. The cancel flag suppresses only the
 * status callback, never onTaskEnd.
 */
package pl.tallatia.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.wallet.WalletReceiptRemoveSoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletReceiptRemoveListener;

public class TallatiaApiWalletReceiptRemoveTask
        extends AsyncTask<Void, Void, WalletReceiptRemoveSoapEngineResponse> {

    private TallatiaApiWalletReceiptRemoveListener listener;

    /**
     * Receipt id given at construction and forwarded as-is to receiptRemove.
     */
    private String id;

    private boolean isCanceled = false;

    public TallatiaApiWalletReceiptRemoveTask(final TallatiaApiWalletReceiptRemoveListener listener,
                                           String idReceipt) {
        this.listener = listener;
        this.id = idReceipt;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // A cancel issued before execute is discarded here.
        isCanceled = false;
        listener.onTaskStart();
    }

    @Override
    protected WalletReceiptRemoveSoapEngineResponse doInBackground(Void... params) {
        // Not interrupted by cancelTask; the call always completes.
        return TallatiaApiEngine.getSoapEngine().receiptRemove(id);
    }

    @Override
    protected void onPostExecute(WalletReceiptRemoveSoapEngineResponse response) {
        // Fires on every run, canceled or not.
        listener.onTaskEnd();

        if (!isCanceled) {
            switch (response.getStatus()) {
                case WalletReceiptRemoveSoapEngineResponse.STATUS_OK:
                    listener.onStatusOk();
                    break;
                case WalletReceiptRemoveSoapEngineResponse.STATUS_FAILED:
                    listener.onStatusFailed();
                    break;
                // A missing receipt is reported separately from a generic failure.
                case WalletReceiptRemoveSoapEngineResponse.STATUS_NO_RECEIPT_FOUND:
                    listener.onStatusNoReceiptFound();
                    break;
                case WalletReceiptRemoveSoapEngineResponse.STATUS_SESSION_EXPIRED:
                    listener.onStatusSessionExpired();
                    break;
                // Any status code not listed above.
                default:
                    listener.onUnexpectedError();
                    break;
            }
        }
    }
}
