/*
 * Callback contract for login: start and end hooks, onUnexpectedError and eight no-argument status
 * methods, none of which passes data back.
 */
package pl.tallatia.soap.listener;

public interface SoapLoginListener {

    void onTaskStart();

    void onStatusOk();

    void onStatusInvalidCode();

    void onStatusNoUserWithSuchPhone();

    void onStatusAccountSuspended();

    void onUnexpectedError();

    void onStatusMobileAccesDisabled();

    void onStatusInvalidPartnerId();

    void onStatusPlatformDenied();

    void onStatusAppDeprecated();

    void onTaskEnd();

}
