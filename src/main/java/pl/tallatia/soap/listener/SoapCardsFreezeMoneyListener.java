/*
 * Callback contract for freezing money on a card: start and end hooks, onUnexpectedError and seven
 * no-argument status methods.
 */
package pl.tallatia.soap.listener;

public interface SoapCardsFreezeMoneyListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusError();

    void onStatusInvalidCard();

    void onStatusSesionExpired();

    void onUnexpectedError();

    void onStatusCardBlocked();

    void onStatusReject();

    void onStatusCardAlreadyFreezed();

    void onTaskEnd();

}
