/*
 * Callback contract for card authorization: start and end hooks, onUnexpectedError and eight
 * no-argument status methods, from onStatusOk through onStatusError.
 */
package pl.tallatia.soap.listener;

public interface SoapCardsAuthorizeListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusCardNotFound();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onStatusCardAlreadyAuthorized();

    void onStatusCardBlocked();

    void onStatusNoFreezeMoney();

    void onStatusBadAuthorizationCode();

    void onStatusError();

    void onTaskEnd();

}
