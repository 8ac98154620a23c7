/*
 * Callback contract for editing a profile: start and end hooks, onUnexpectedError and seven
 * no-argument status methods covering format and duplicate checks on email and phone.
 */
package pl.tallatia.soap.listener;

public interface SoapEditProfileListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onStatusInvalidEmailFormat();

    void onStatusInvalidPhoneFormat();

    void onStatusEmailAlreadyInDb();

    void onStatusPhoneAlreadyInDb();

    void onStatusNoDataToEdit();

    void onTaskEnd();

}
