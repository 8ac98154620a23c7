/*
 * Callback contract for editing a card. Every method takes no arguments, so an implementer learns
 * the outcome only from which method is invoked.
 */
package pl.tallatia.soap.listener;

public interface SoapCardsEditListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onStatusInvalidCardNumber();

    void onStatusCardAlreadyExistsInDatabase();

    void onStatusCannotEditCard();

    void onTaskEnd();

}
