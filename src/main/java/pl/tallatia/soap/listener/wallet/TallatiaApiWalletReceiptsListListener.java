/*
 * Callback contract for listing wallet receipts. Success passes an ArrayList of Receipt, and the
 * session, partner, failure and unexpected-error methods take no arguments.
 */
package pl.tallatia.soap.listener.wallet;

import java.util.ArrayList;

import pl.tallatia.api.soap.wallet.Receipt;

public interface TallatiaApiWalletReceiptsListListener {

    void onTaskStart();

    void onStatusOk(ArrayList<Receipt> receipts);

    void onStatusSessionExpired();

    void onStatusInvalidPartner();

    void onStatusFailed();

    void onUnexpectedError();

    void onTaskEnd();

}
