/*
 * Generic callback contract: a start hook and an end hook that receives the raw
 * SoapEngineResponse.
 */
package pl.tallatia.soap.listener;

import pl.tallatia.api.soap.SoapEngineResponse;

public interface SoapTaskListener {

    void onTaskStart();

    void onTaskEnd(final SoapEngineResponse response);

}
