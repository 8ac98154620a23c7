/*
 * Callback contract for listing wallet documents. Success passes an ArrayList of Document, and the
 * other methods take no arguments.
 */
package pl.tallatia.soap.listener.wallet;

import java.util.ArrayList;

import pl.tallatia.api.soap.wallet.Document;

public interface TallatiaApiWalletDocumentsListListener {

    void onTaskStart();

    void onStatusOk(ArrayList<Document> documents);

    void onStatusSessionExpired();

    void onStatusFailed();

    void onUnexpectedError();

    void onTaskEnd();

}
