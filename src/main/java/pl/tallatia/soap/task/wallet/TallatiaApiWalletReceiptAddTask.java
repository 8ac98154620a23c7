package pl.tallatia.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.wallet.Receipt;
import pl.tallatia.api.soap.wallet.WalletReceiptAddSoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletReceiptAddListener;

/**
 * Adds a Receipt through the SOAP engine. It has the richest status mapping of these tasks.
 */
public class TallatiaApiWalletReceiptAddTask
        extends AsyncTask<Void, Void, WalletReceiptAddSoapEngineResponse> {

    private TallatiaApiWalletReceiptAddListener listener;

    private final Receipt receipt;

    private boolean isCanceled = false;

    public TallatiaApiWalletReceiptAddTask(final TallatiaApiWalletReceiptAddListener listener, Receipt receipt) {
        this.listener = listener;
        this.receipt = receipt;
    }

    /**
     * The receipt may still be stored on the server. Only the callbacks are skipped.
     */
    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Clears a cancel made before execute().
        isCanceled = false;
        listener.onTaskStart();
    }

    @Override
    protected WalletReceiptAddSoapEngineResponse doInBackground(Void... params) {
        return TallatiaApiEngine.getSoapEngine().walletReceiptAdd(receipt);
    }

    @Override
    protected void onPostExecute(WalletReceiptAddSoapEngineResponse response) {
        // Always sent, even when cancelled.
        listener.onTaskEnd();

        if (!isCanceled) {
            switch (response.getStatus()) {
                case 1:
                    listener.onStatusOk();
                    break;
                case 2:
                    listener.onStatusFailed();
                    break;
                case 3:
                    listener.onStatusBadImageType();
                    break;
                // Codes 3, 4, 7, 8 and 9 each report a distinct validation failure on the receipt.
                case 4:
                    listener.onStatusBadAmountFormat();
                    break;
                case 5:
                    listener.onStatusSessionExpired();
                    break;
                case 7:
                    listener.onStatusInvalidPartner();
                    break;
                case 8:
                    listener.onStatusInvalidDate();
                    break;
                case 9:
                    listener.onStatusInvalidName();
                    break;
                // Status 6 is not handled for receipts and lands here.
                default:
                    listener.onUnexpectedError();
                    break;
            }
        }
    }
}
