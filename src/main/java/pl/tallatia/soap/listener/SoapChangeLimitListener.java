/*
 * Callback contract for changing a limit, with start and end hooks and no-argument outcome
 * methods.
 */
package pl.tallatia.soap.listener;

public interface SoapChangeLimitListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onStatusCannotChangeLimit();

    void onTaskEnd();

}
