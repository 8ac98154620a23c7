/*
 * Callback contract for showing a profile. Success carries a TallatiaApiShowProfileResult, and the
 * remaining outcome methods take no arguments.
 */
package pl.tallatia.soap.listener;

import pl.tallatia.soap.data.result.TallatiaApiShowProfileResult;

public interface SoapShowProfileListener {

    void onTaskStart();

    void onStatusOk(final TallatiaApiShowProfileResult result);

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onStatusCouldNotGetData();

    void onTaskEnd();
}
