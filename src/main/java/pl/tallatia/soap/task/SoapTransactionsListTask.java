/*
 * Requests one page of transactions for a channel on a background thread through the shared SOAP
 * engine and reports the result to a listener on the main thread. The channel, offset and limit
 * are fixed at construction and passed unchanged to the engine. AsyncTask sequences the start
 * callback, the background call and the result dispatch. A cancel flag suppresses only the status
 * callback, not onTaskEnd.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.TransactionsListSoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapTransactionsListListener;

public class SoapTransactionsListTask extends AsyncTask<Void, Void, SoapEngineResponse> {
    private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
    private SoapTransactionsListListener soapTransactionsListListener;
    private boolean isCanceled = false;

    /**
     * Paging arguments are stored once in the constructor. An AsyncTask can execute only once, so
     * fetching another page means building a new task.
     */
    private String mChannel;
    private int mOffset;
    private int mLimit;


    public SoapTransactionsListTask(final SoapTransactionsListListener soapTransactionsListListener, String channel, int offset, int limit) {
        this.soapTransactionsListListener = soapTransactionsListListener;
        mChannel = channel;
        mOffset = offset;
        mLimit = limit;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Cleared on start, so only cancels made after execute count.
        isCanceled = false;
        soapTransactionsListListener.onTaskStart();
    }

    @Override
    protected SoapEngineResponse doInBackground(Void... params) {
        // For example, offset 20 and limit 10 are forwarded as-is; this class does no range
        // checking of its own.
        return soapEngine.transactionsList(mChannel, mOffset, mLimit);
    }

    @Override
    protected void onPostExecute(SoapEngineResponse response) {
        soapTransactionsListListener.onTaskEnd();
        if (!isCanceled) {
            // Cast ahead of the switch, so every status requires a
            // TransactionsListSoapEngineResponse.
            final TransactionsListSoapEngineResponse resp = (TransactionsListSoapEngineResponse) response;
            switch (response.getStatus()) {
                case TransactionsListSoapEngineResponse.STATUS_OK:
                    soapTransactionsListListener.onStatusOk(resp.getTransactions());
                    break;
                // An empty list has its own callback, separate from STATUS_OK, so onStatusOk is
                // not the only path for a finished request.
                case TransactionsListSoapEngineResponse.STATUS_LIST_EMPTY:
                    soapTransactionsListListener.onStatusListEmpty();
                    break;
                case TransactionsListSoapEngineResponse.STATUS_SESSION_EXPIRED:
                    soapTransactionsListListener.onStatusSessionExpired();
                    break;
                // Any other status code is reported here.
                default:
                    soapTransactionsListListener.onUnexpectedError();
                    break;
            }
        }
    }
}
