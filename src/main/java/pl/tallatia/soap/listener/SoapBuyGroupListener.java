/*
 * Callback contract for a group purchase. Instead of one method per status, it hands implementers
 * raw BuySoapEngineResponse objects and, at the end, the list of SoapBuyGroupTaskElement entries.
 */
package pl.tallatia.soap.listener;

import java.util.ArrayList;

import pl.tallatia.api.soap.BuySoapEngineResponse;
import pl.tallatia.soap.task.SoapBuyGroupTaskElement;

public interface SoapBuyGroupListener {

    void onTaskStart();

    /**
     * Implementers inspect the response and return a boolean verdict.
     */
    boolean onTaskForceStatus(BuySoapEngineResponse response);

    boolean onTaskBreakStatus(BuySoapEngineResponse response);

    void onTaskEnd(final ArrayList<SoapBuyGroupTaskElement> elements);

}
