/*
 * Callback contract for adding a wallet document, with no-argument outcome methods including bad
 * document type and bad image type.
 */
package pl.tallatia.soap.listener.wallet;

public interface TallatiaApiWalletDocumentAddListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusBadDocumentType();

    void onStatusBadImageType();

    void onStatusSessionExpired();

    void onStatusFailed();

    void onUnexpectedError();

    void onTaskEnd();

}
