/*
 * Callback contract for removing a wallet document, with start and end hooks and no-argument
 * outcome methods.
 */
package pl.tallatia.soap.listener.wallet;

public interface TallatiaApiWalletDocumentRemoveListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onStatusFailed();

    void onStatusNoDocumentFound();

    void onTaskEnd();

}
