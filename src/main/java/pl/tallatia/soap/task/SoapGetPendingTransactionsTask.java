/*
 * Loads the user's pending transactions in the background and delivers them to
 * SoapGetPendingTransactionsListener. Unlike the sibling tasks, its AsyncTask result type is
 * GetPendingTransactionsSoapEngineResponse itself, so onPostExecute needs no cast. On STATUS_OK
 * the raw response is wrapped in TallatiaApiGetPendingTransactionsResult, and the listener
 * receives the transaction list that wrapper exposes. The other statuses map to their own
 * callbacks.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.GetPendingTransactionsSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.soap.data.result.TallatiaApiGetPendingTransactionsResult;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapGetPendingTransactionsListener;

public class SoapGetPendingTransactionsTask extends AsyncTask<Void, Void, GetPendingTransactionsSoapEngineResponse> {
	
	private SoapGetPendingTransactionsListener soapGetPendingTransactionsListener;
	private SoapEngine soapEngine;
	private boolean isCanceled = false;

	public SoapGetPendingTransactionsTask(SoapGetPendingTransactionsListener soapGetPendingTransactionsListener) {
		this.soapGetPendingTransactionsListener = soapGetPendingTransactionsListener;
        soapEngine = TallatiaApiEngine.getSoapEngine();
	}
	public void cancelTask() {
		isCanceled = true;
	}
	
	@Override
	public void onPreExecute() {
		isCanceled = false;
		soapGetPendingTransactionsListener.onTaskStart();
	}

	@Override
	protected GetPendingTransactionsSoapEngineResponse doInBackground(Void... params) {
		return soapEngine.getPendingTransactions();
	}
	
	@Override
    protected void onPostExecute(GetPendingTransactionsSoapEngineResponse response) {
		soapGetPendingTransactionsListener.onTaskEnd();
        // The flag is read on the main thread here; cancelTask only changes the flag and does not
        // interrupt the request already running in doInBackground.
        if (!isCanceled) {
			switch (response.getStatus()) {
			
			case GetPendingTransactionsSoapEngineResponse.STATUS_OK:
				// The wrapper is built only in the STATUS_OK branch;
				// STATUS_NO_PENDING_TRANSACTIONS gets its own callback with no list.
				TallatiaApiGetPendingTransactionsResult apiGetPendingTransactionsResult = new TallatiaApiGetPendingTransactionsResult(response);
				soapGetPendingTransactionsListener.onStatusOk(apiGetPendingTransactionsResult.getPendingTransactions());
				break;
			case GetPendingTransactionsSoapEngineResponse.STATUS_NO_PENDING_TRANSACTIONS:
				soapGetPendingTransactionsListener.onStatusNoPendingTransactions();
				break;
			case GetPendingTransactionsSoapEngineResponse.STATUS_SESSION_EXPIRED:
				soapGetPendingTransactionsListener.onStatusSessionExpired();
				break;
			default:
				soapGetPendingTransactionsListener.onUnexpectedError();
				break;
			}
        }
	}
}
