/*
 * Callback contract for listing transactions. Success passes an ArrayList of the nested
 * TransactionsListSoapEngineResponse.Transaction type, with separate no-argument methods for the
 * other outcomes.
 */
package pl.tallatia.soap.listener;

import java.util.ArrayList;

import pl.tallatia.api.soap.TransactionsListSoapEngineResponse;

public interface SoapTransactionsListListener {

    void onTaskStart();

    void onStatusOk(ArrayList<TransactionsListSoapEngineResponse.Transaction> transactionsArray);

    void onStatusListEmpty();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onTaskEnd();

}
