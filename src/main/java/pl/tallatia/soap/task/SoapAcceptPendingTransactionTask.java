/*
 * Accepts a pending payment on a background thread and turns the server's reply into one specific
 * listener callback. The caller builds the task with the payment, CVC, shipping and card
 * identifiers and then starts it. onPreExecute runs on the UI thread and signals onTaskStart,
 * doInBackground makes one blocking acceptPendingTransaction call, and onPostExecute, back on the
 * UI thread, signals onTaskEnd and then dispatches on the response status. The isCanceled flag is
 * shared between cancelTask and onPostExecute; it suppresses only the status dispatch, not the
 * request.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.AcceptPendingTransactionSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapAcceptPendingTransactionListener;

public class SoapAcceptPendingTransactionTask extends AsyncTask<Void, Void, SoapEngineResponse>
{
	private boolean isCanceled = false;
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
	private SoapAcceptPendingTransactionListener soapAcceptPendingTransactionListener;
	private String mPaymentId;
	private String mCvc;
	private String mCardId;
	private String mShippingId;

	/**
	 * Arguments arrive as paymentId, cvc, shippingId, cardId, and doInBackground passes them to
	 * the engine in that same order, so shippingId comes before cardId even though the fields are
	 * assigned in a different order.
	 */
	public SoapAcceptPendingTransactionTask(SoapAcceptPendingTransactionListener soapAcceptPendingTransactionListener, String paymentId, String cvc, String shippingId, String cardId)
	{
		this.soapAcceptPendingTransactionListener = soapAcceptPendingTransactionListener;
		mPaymentId = paymentId;
		mCvc = cvc;
		mCardId = cardId;
		mShippingId = shippingId;
	}

	/**
	 * Only sets the flag that onPostExecute reads. The network call still completes and onTaskEnd
	 * is still delivered, but no status callback follows.
	 */
	public void cancelTask()
	{
		isCanceled  = true;
	}

	@Override
	public void onPreExecute()
	{
		// Clears any earlier cancel so each execution starts uncanceled, which means cancelTask
		// only has an effect once the task has started.
		isCanceled = false;
		soapAcceptPendingTransactionListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params)
	{
		// Runs on the worker thread; its result is handed unchanged to onPostExecute.
		return soapEngine.acceptPendingTransaction(mPaymentId, mCvc,	mShippingId, mCardId);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response)
	{
		// onTaskEnd is called before the cancel check, so the listener receives it even for a
		// canceled task and can close any progress UI.
		soapAcceptPendingTransactionListener.onTaskEnd();
		if(!isCanceled)
		{
			switch (response.getStatus())
			{
				case AcceptPendingTransactionSoapEngineResponse.STATUS_OK:
					soapAcceptPendingTransactionListener.onStatusOk();
					break;
				case AcceptPendingTransactionSoapEngineResponse.STATUS_PAYMENT_REFUSED:
					soapAcceptPendingTransactionListener.onStatusPaymentRefused();
					break;
				case AcceptPendingTransactionSoapEngineResponse.STATUS_CARD_ERROR:
					soapAcceptPendingTransactionListener.onStatusCardError();
					break;
				case AcceptPendingTransactionSoapEngineResponse.STATUS_CANCEL_PAYMENT_WWW:
					soapAcceptPendingTransactionListener.onStatusCancelPaymentWWW();
					break;
				case AcceptPendingTransactionSoapEngineResponse.STATUS_SESSION_EXPIRED:
					soapAcceptPendingTransactionListener.onStatusSessionExpired();
					break;
				case AcceptPendingTransactionSoapEngineResponse.STATUS_CARD_NOT_AUTHORIZED:
					soapAcceptPendingTransactionListener.onStatusCardNotAuthorized();
					break;
				case AcceptPendingTransactionSoapEngineResponse.STATUS_NO_PAYMENT:
					soapAcceptPendingTransactionListener.onStatusNoPayment();
					break;
				case AcceptPendingTransactionSoapEngineResponse.STATUS_USER_DAILY_LIMIT_REACH:
					soapAcceptPendingTransactionListener.onStatusUserDailyLimitReach();
					break;
				// Any status value without a case above goes here.
				default:
					soapAcceptPendingTransactionListener.onUnexpectedError();
					break;
			}
		}
	}
}
