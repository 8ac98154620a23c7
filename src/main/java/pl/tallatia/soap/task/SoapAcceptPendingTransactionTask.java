package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.AcceptPendingTransactionSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapAcceptPendingTransactionListener;

/**
 * Runs one accept-pending-transaction call off the main thread and maps the numeric status to a
 * listener callback.
 */
public class SoapAcceptPendingTransactionTask extends AsyncTask<Void, Void, SoapEngineResponse>
{
	/**
	 * Set by cancelTask and checked in onPostExecute. It only suppresses the status callbacks. The
	 * network call itself still runs to completion.
	 */
	private boolean isCanceled = false;
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
	private SoapAcceptPendingTransactionListener soapAcceptPendingTransactionListener;
	private String mPaymentId;
	private String mCvc;
	private String mCardId;
	private String mShippingId;

	public SoapAcceptPendingTransactionTask(SoapAcceptPendingTransactionListener soapAcceptPendingTransactionListener, String paymentId, String cvc, String shippingId, String cardId)
	{
		this.soapAcceptPendingTransactionListener = soapAcceptPendingTransactionListener;
		mPaymentId = paymentId;
		mCvc = cvc;
		mCardId = cardId;
		mShippingId = shippingId;
	}

	public void cancelTask()
	{
		isCanceled  = true;
	}

	@Override
	public void onPreExecute()
	{
		// Resets the flag at start, so a cancelTask call made before execute has no effect.
		isCanceled = false;
		soapAcceptPendingTransactionListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params)
	{
		// The shipping id is passed before the card id, although the constructor takes them in the
		// opposite order.
		AcceptPendingTransactionSoapEngineResponse AcceptPendingTransactionSoapEngineResponse = soapEngine.acceptPendingTransaction(mPaymentId, mCvc,	mShippingId, mCardId);
		return AcceptPendingTransactionSoapEngineResponse;
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response)
	{
		// onTaskEnd fires even after cancelTask, so callers can always tear down progress UI.
		soapAcceptPendingTransactionListener.onTaskEnd();
		if(!isCanceled)
		{
			// Any status outside 1 to 8, including 0, falls through to onUnexpectedError.
			switch (response.getStatus())
			{
				case 1:
					soapAcceptPendingTransactionListener.onStatusOk();
					break;
				case 2:
					soapAcceptPendingTransactionListener.onStatusPaymentRefused();
					break;
				case 3:
					soapAcceptPendingTransactionListener.onStatusCardError();
					break;
				case 4:
					soapAcceptPendingTransactionListener.onStatusCancelPaymentWWW();
					break;
				case 5:
					soapAcceptPendingTransactionListener.onStatusSessionExpired();
					break;
				case 6:
					soapAcceptPendingTransactionListener.onStatusCardNotAuthorized();
					break;
				case 7:
					soapAcceptPendingTransactionListener.onStatusNoPayment();
					break;
				case 8:
					soapAcceptPendingTransactionListener.onStatusUserDailyLimitReach();
					break;
				default:
					soapAcceptPendingTransactionListener.onUnexpectedError();
					break;
			}
		}
	}
}
