/*
 * Callback contract for adding a card. Only the success method carries data: the card's id as a
 * String.
 */
package pl.tallatia.soap.listener;

public interface SoapCardsAddListener {

    void onTaskStart();

    void onStatusOk(String cardId);

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onStatusInvalidCardNumber();

    void onStatusCardAlreadyExistsInDatabase();

    void onTaskEnd();

}
