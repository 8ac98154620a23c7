/*
 * Callback contract for a check call whose outcomes cover app deprecation, platform denial, user
 * existence and an invalid partner id.
 */
package pl.tallatia.soap.listener;

public interface SoapCheckListener {

    void onTaskStart();

    void onStatusAppDeprecated();

    void onStatusPlatformDenied();

    void onStatusUserExists();

    void onStatusUserNotExists();

    void onStatusInvalidPartnerId();

    void onUnexpectedError();

    void onTaskEnd();
}
