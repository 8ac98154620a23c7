/*
 * Callback contract for listing cards. Success delivers an ArrayList of Card, while
 * onStatusListEmpty is a separate no-argument method.
 */
package pl.tallatia.soap.listener;

import java.util.ArrayList;

import pl.tallatia.api.soap.Card;

public interface SoapCardsListListener {

    void onTaskStart();

    void onStatusOk(ArrayList<Card> cardsArray);

    void onStatusListEmpty();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onTaskEnd();
}
