/*
 * Callback contract for cancelling a pending transaction, with start and end hooks and one
 * no-argument method per outcome.
 */
package pl.tallatia.soap.listener;

public interface SoapCancelPendingTransactionListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onStatusCannotCancelPayment();

    void onStatusError();

    void onTaskEnd();

}
