/*
 * Callback contract for registration: start and end hooks, onUnexpectedError and nine no-argument
 * status methods covering email, card, password, required-field, partner and platform outcomes.
 */
package pl.tallatia.soap.listener;

public interface SoapRegisterListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusInvalidEmailFormat();

    void onStatusEmailAlreadyInDb();

    void onStatusInvalidCardNumber();

    void onStatusCardAlreadyInDb();

    void onStatusPasswordToEasy();

    void onStatusRequiredFieldMissing();

    void onUnexpectedError();

    void onStatusInvalidPartnerId();

    void onStatusPlatformDenied();

    void onTaskEnd();

}
