/*
 * Callback contract for removing a wallet receipt, with start and end hooks and no-argument
 * outcome methods.
 */
package pl.tallatia.soap.listener.wallet;

public interface TallatiaApiWalletReceiptRemoveListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onStatusFailed();

    void onStatusNoReceiptFound();

    void onTaskEnd();

}
