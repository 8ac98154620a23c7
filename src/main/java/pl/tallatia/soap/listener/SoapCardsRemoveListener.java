/*
 * Callback contract for removing a card, with start and end hooks and no-argument outcome methods.
 */
package pl.tallatia.soap.listener;

public interface SoapCardsRemoveListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onStatusCannotDeleteCard();

    void onTaskEnd();

}
