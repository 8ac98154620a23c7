/*
 * Callback contract for accepting a pending transaction: a start hook, an end hook, eight
 * no-argument status methods and onUnexpectedError.
 */
package pl.tallatia.soap.listener;

public interface SoapAcceptPendingTransactionListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusSessionExpired();

    void onStatusCardNotAuthorized();

    void onStatusPaymentRefused();

    void onStatusCardError();

    void onStatusUserDailyLimitReach();

    void onStatusCancelPaymentWWW();

    void onStatusNoPayment();

    void onUnexpectedError();

    void onTaskEnd();

}
