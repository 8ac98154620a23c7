/*
 * Adds one receipt to the wallet through the shared SOAP engine on a background thread and reports
 * the outcome to a listener on the main thread. The receipt is fixed at construction. The returned
 * status selects one of eight specific callbacks, with anything else treated as unexpected.
 * onTaskEnd always fires; status callbacks are skipped once cancelTask is called after the task
 * has started.
 */
package pl.tallatia.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.wallet.Receipt;
import pl.tallatia.api.soap.wallet.WalletReceiptAddSoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletReceiptAddListener;

public class TallatiaApiWalletReceiptAddTask
        extends AsyncTask<Void, Void, WalletReceiptAddSoapEngineResponse> {

    private TallatiaApiWalletReceiptAddListener listener;

    /**
     * Final, so each task sends exactly the receipt it was built with.
     */
    private final Receipt receipt;

    private boolean isCanceled = false;

    public TallatiaApiWalletReceiptAddTask(final TallatiaApiWalletReceiptAddListener listener, Receipt receipt) {
        this.listener = listener;
        this.receipt = receipt;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Cleared on start, so only cancels after execute suppress the result.
        isCanceled = false;
        listener.onTaskStart();
    }

    @Override
    protected WalletReceiptAddSoapEngineResponse doInBackground(Void... params) {
        // Keeps running after cancelTask; the flag is checked only once the result is back on the
        // main thread.
        return TallatiaApiEngine.getSoapEngine().walletReceiptAdd(receipt);
    }

    @Override
    protected void onPostExecute(WalletReceiptAddSoapEngineResponse response) {
        // Always sent, so the listener can end any progress display even for a canceled task.
        listener.onTaskEnd();

        if (!isCanceled) {
            // Validation outcomes (image type, amount format, partner, date, name) each get their
            // own callback, so the listener can tell which input was rejected.
            switch (response.getStatus()) {
                case WalletReceiptAddSoapEngineResponse.STATUS_OK:
                    listener.onStatusOk();
                    break;
                case WalletReceiptAddSoapEngineResponse.STATUS_FAILED:
                    listener.onStatusFailed();
                    break;
                case WalletReceiptAddSoapEngineResponse.STATUS_BAD_IMAGE_TYPE:
                    listener.onStatusBadImageType();
                    break;
                case WalletReceiptAddSoapEngineResponse.STATUS_BAD_AMOUNT_FORMAT:
                    listener.onStatusBadAmountFormat();
                    break;
                case WalletReceiptAddSoapEngineResponse.STATUS_SESSION_EXPIRED:
                    listener.onStatusSessionExpired();
                    break;
                case WalletReceiptAddSoapEngineResponse.STATUS_INVALID_PARTNER:
                    listener.onStatusInvalidPartner();
                    break;
                case WalletReceiptAddSoapEngineResponse.STATUS_INVALID_DATE:
                    listener.onStatusInvalidDate();
                    break;
                case WalletReceiptAddSoapEngineResponse.STATUS_INVALID_NAME:
                    listener.onStatusInvalidName();
                    break;
                // Reached for any status code not covered by the cases above.
                default:
                    listener.onUnexpectedError();
                    break;
            }
        }
    }
}
