/*
 * Callback contract for setting a default card, with start, end and per-outcome no-argument
 * methods.
 */
package pl.tallatia.soap.listener;

public interface SoapCardsDefaultListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onStatusCannotSetAsDefault();

    void onTaskEnd();

}
