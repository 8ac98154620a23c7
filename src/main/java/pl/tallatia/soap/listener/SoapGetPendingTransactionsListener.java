/*
 * Callback contract for fetching pending transactions. Success passes an ArrayList of
 * PendingTransaction, and onStatusNoPendingTransactions is a separate argument-free method.
 */
package pl.tallatia.soap.listener;

import java.util.ArrayList;

import pl.tallatia.api.soap.PendingTransaction;

public interface SoapGetPendingTransactionsListener {

    void onTaskStart();

    void onStatusOk(ArrayList<PendingTransaction> transactionsArray);

    void onStatusNoPendingTransactions();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onTaskEnd();

}
