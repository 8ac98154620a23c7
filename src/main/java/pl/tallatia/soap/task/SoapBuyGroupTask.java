/*
 * Buys a group of items one after another on a single background thread. It records each server
 * reply on its element and lets the listener decide whether a problem reply stops the rest.
 * Elements are handled in list order: each one is bought, given its response and appended to the
 * result list before its status is checked, so the element that triggers a stop is included and
 * the elements after it are not. onTaskStart and onTaskEnd run on the UI thread, but
 * onTaskForceStatus and onTaskBreakStatus are called from doInBackground on the worker thread.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

import pl.tallatia.api.soap.BuySoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapBuyGroupListener;

public class SoapBuyGroupTask extends AsyncTask<Void, Void, ArrayList<SoapBuyGroupTaskElement>>
{
	/**
	 * A reply stops for a listener decision when its status is in BREAK_STATUS_VALUES or its
	 * substatus is in BREAK_SUBSTATUS_VALUES; a match in either list is enough.
	 */
	private static final Integer[] BREAK_SUBSTATUS_VALUES = {1, 2, 4, 5, 6};
	private static final Integer[] BREAK_STATUS_VALUES = {2, 3, 6, 9};
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
	private SoapBuyGroupListener soapBuyGroupListener;
	private ArrayList<SoapBuyGroupTaskElement> elementsList;

	public SoapBuyGroupTask(SoapBuyGroupListener soapBuyGroupListener, ArrayList<SoapBuyGroupTaskElement> elementsList)
	{
		this.soapBuyGroupListener = soapBuyGroupListener;
		this.elementsList = elementsList;
	}

	@Override
	protected void onPreExecute()
	{
		soapBuyGroupListener.onTaskStart();
	}

	@Override
	protected ArrayList<SoapBuyGroupTaskElement> doInBackground(Void... params)
	{
		// Holds the same element objects as the input list, not copies, and each one carries the
		// response set below.
		ArrayList<SoapBuyGroupTaskElement> responseElementsArray = new ArrayList<>();
		for(SoapBuyGroupTaskElement element: elementsList)
		{
			BuySoapEngineResponse buySoapEngineResponse = soapEngine.buy(element.getAmount(), element.getItemId(), element.getData(), element.getCardId(), element.getCvc2(), element.getMerchant(), element.isForce());
			element.setBuySoapEngineResponse(buySoapEngineResponse);
			responseElementsArray.add(element);

			// status 10: the listener decides whether the rest of the group is still bought
			if(buySoapEngineResponse.getStatus() == 10)
			{
				// Called on the worker thread, and the loop waits until it returns; true moves on
				// to the next element and false stops the group. Status 10 is tested first, so a
				// reply with status 10 and a break substatus reaches only this callback.
				boolean continueLoopForce = soapBuyGroupListener.onTaskForceStatus(buySoapEngineResponse);
				if(continueLoopForce)
				{
					continue;
				}
				else
				{
					break;
				}
			}
			else if(Arrays.asList(BREAK_STATUS_VALUES).contains(buySoapEngineResponse.getStatus()) || Arrays.asList(BREAK_SUBSTATUS_VALUES).contains(buySoapEngineResponse.getSubstatus()))
			{
				// Example: status 3 with any substatus, or status 0 with substatus 4, lands here.
				// Status 0 with substatus 3 matches neither list, so the loop simply moves on to
				// the next element.
				boolean continueLoopBreak = soapBuyGroupListener.onTaskBreakStatus(buySoapEngineResponse);
				if(continueLoopBreak)
				{
					continue;
				}
				else
				{
					break;
				}
			}

		}

		// An empty input list gives an empty result, and no decision callback is made.
		return responseElementsArray;
	}

	@Override
	protected void onPostExecute(ArrayList<SoapBuyGroupTaskElement> responseElementsArray)
	{
		soapBuyGroupListener.onTaskEnd(responseElementsArray);
	}
}
