/*
 * Callback contract for sending card photos. All its outcome methods, including card-blocked and
 * not-your-card, take no arguments.
 */
package pl.tallatia.soap.listener.wallet;

public interface TallatiaApiWalletSendCardPhotosListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusBadImage();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onStatusCardBlocked();

    void onStatusNotYourCard();

    void onTaskEnd();

}
