/*
 * Asks the server to cancel a pending payment on a background thread and routes the reply status
 * to a dedicated listener callback. It follows the same lifecycle as the accept task: onTaskStart
 * on the UI thread, one blocking cancelPendingTransaction call in doInBackground, then onTaskEnd
 * and a status switch in onPostExecute. The isCanceled flag set by cancelTask suppresses only the
 * switch; the request itself still runs.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.CancelPendingTransactionSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapCancelPendingTransactionListener;

public class SoapCancelPendingTransactionTask extends AsyncTask<Void, Void, SoapEngineResponse>
{
	private boolean isCanceled = false;
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
	private SoapCancelPendingTransactionListener soapCancelPendingTransactionListener;
	private String mPaymentId;

	public SoapCancelPendingTransactionTask(SoapCancelPendingTransactionListener soapCancelPendingTransactionListener, String paymentId)
	{
		this.soapCancelPendingTransactionListener = soapCancelPendingTransactionListener;
		mPaymentId = paymentId;
	}

	public void cancelTask()
	{
		isCanceled  = true;
	}

	@Override
	public void onPreExecute()
	{
		isCanceled = false;
		soapCancelPendingTransactionListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params)
	{
		// Only the payment identifier is sent; the result goes unchanged to onPostExecute.
		return soapEngine.cancelPendingTransaction(mPaymentId);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response)
	{
		// Called before the cancel check, so it reaches the listener even after cancelTask.
		soapCancelPendingTransactionListener.onTaskEnd();
		if(!isCanceled)
		{
			switch (response.getStatus())
			{
				case CancelPendingTransactionSoapEngineResponse.STATUS_OK:
					soapCancelPendingTransactionListener.onStatusOk();
					break;
				case CancelPendingTransactionSoapEngineResponse.STATUS_ERROR:
					soapCancelPendingTransactionListener.onStatusError();
					break;
				case CancelPendingTransactionSoapEngineResponse.STATUS_CANNOT_CANCEL_PAYMENT:
					soapCancelPendingTransactionListener.onStatusCannotCancelPayment();
					break;
				case CancelPendingTransactionSoapEngineResponse.STATUS_SESSION_EXPIRED:
					soapCancelPendingTransactionListener.onStatusSessionExpired();
					break;
				// Any status without a case above, including one this client has no constant for,
				// ends up in onUnexpectedError.
				default:
					soapCancelPendingTransactionListener.onUnexpectedError();
					break;
			}
		}
	}
}
