/*
 * Callback contract for adding a wallet receipt: start and end hooks, onUnexpectedError and eight
 * no-argument status methods, several naming field-validation outcomes.
 */
package pl.tallatia.soap.listener.wallet;

public interface TallatiaApiWalletReceiptAddListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusInvalidName();

    void onStatusInvalidDate();

    void onStatusBadAmountFormat();

    void onStatusInvalidPartner();

    void onStatusSessionExpired();

    void onStatusBadImageType();

    void onStatusFailed();

    void onUnexpectedError();

    void onTaskEnd();

}
