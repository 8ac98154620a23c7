/*
 * Callback contract for listing shipping addresses. Success delivers an ArrayList of Address, and
 * every other method takes no arguments.
 */
package pl.tallatia.soap.listener;

import java.util.ArrayList;

import pl.tallatia.api.soap.Address;

public interface SoapShippingsListListener {

    void onTaskStart();

    void onStatusOk(final ArrayList<Address> addressArray);

    void onStatusUserNotFound();

    void onStatusError();

    void onUnexpectedError();

    void onTaskEnd();

}
