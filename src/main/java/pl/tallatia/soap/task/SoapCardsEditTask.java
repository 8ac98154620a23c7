/*
 * Updates a stored card's nickname, expiry and card number on the server in the background and
 * maps the reply to an edit-specific callback. The constructor captures the new values,
 * doInBackground sends them in one blocking cardsEdit call, and onPostExecute on the UI thread
 * signals onTaskEnd. Then, unless cancelTask was called, it dispatches on the status. Two of the
 * statuses, invalid card number and card already existing, match outcomes the add-card task also
 * reports.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.CardsEditSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapCardsEditListener;

public class SoapCardsEditTask extends AsyncTask<Void, Void, SoapEngineResponse>
{
	private boolean isCanceled = false;
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
	private SoapCardsEditListener soapCardsEditListener;

	private String id;
	private String nickname;
	private int expMonth;
	private int expYear;
	private String mPan;

	/**
	 * The expiry month and year are plain ints passed on with no range check here; the argument
	 * order id, nickname, expMonth, expYear, pan is the order in which cardsEdit receives them.
	 */
	public SoapCardsEditTask(SoapCardsEditListener soapCardsEditListener, String id, String nickname, int expMonth, int expYear, String pan)
	{
		this.soapCardsEditListener = soapCardsEditListener;
		this.id = id;
		this.nickname = nickname;
		this.expMonth = expMonth;
		this.expYear = expYear;
		mPan = pan;
	}

	public void cancelTask()
	{
		isCanceled  = true;
	}

	@Override
	public void onPreExecute()
	{
		isCanceled = false;
		soapCardsEditListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params)
	{
		// Runs on the worker thread; its result is passed unchanged to onPostExecute.
		return soapEngine.cardsEdit(id, nickname, expMonth, expYear, mPan);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response)
	{
		// Called before the cancel check, so it is delivered even after cancelTask.
		soapCardsEditListener.onTaskEnd();
		if(!isCanceled)
		{
			switch (response.getStatus())
			{
				case CardsEditSoapEngineResponse.STATUS_OK:
					soapCardsEditListener.onStatusOk();
					break;
				case CardsEditSoapEngineResponse.STATUS_INVALID_CARD_NUMBER:
					soapCardsEditListener.onStatusInvalidCardNumber();
					break;
				case CardsEditSoapEngineResponse.STATUS_CARD_ALREADY_EXISTS_IN_DATABASE:
					soapCardsEditListener.onStatusCardAlreadyExistsInDatabase();
					break;
				case CardsEditSoapEngineResponse.STATUS_CANNOT_EDIT_CARD:
					soapCardsEditListener.onStatusCannotEditCard();
					break;
				case CardsEditSoapEngineResponse.STATUS_SESSION_EXPIRED:
					soapCardsEditListener.onStatusSessionExpired();
					break;
				// Any status without a case above ends up here.
				default:
					soapCardsEditListener.onUnexpectedError();
					break;
			}
		}
	}
}
