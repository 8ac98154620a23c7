/*
 * Callback contract for sending receipt photos, shaped like the document-photo listener: success
 * passes an ArrayList of String, and the rest take no arguments.
 */
package pl.tallatia.soap.listener.wallet;

import java.util.ArrayList;

public interface TallatiaApiWalletSendReceiptPhotosListener {

    void onTaskStart();

    void onStatusOk(ArrayList<String> photos);

    void onStatusBadImage();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onTaskEnd();

}
