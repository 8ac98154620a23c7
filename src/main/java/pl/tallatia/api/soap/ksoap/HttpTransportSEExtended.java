/*
 * Swaps in its own connection factory so ksoap2 uses a ServiceConnectionSEExtended, keeps the last
 * connection it built in a field, and exposes that connection and its HTTP response code after a
 * call.
 */
package pl.tallatia.api.soap.ksoap;

import java.io.IOException;

import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;

public class HttpTransportSEExtended extends HttpTransportSE {

    private ServiceConnection mConnection;

    public HttpTransportSEExtended(final String url, final int timeout) {
        super(url, timeout);
    }

    @Override
    protected ServiceConnection getServiceConnection() throws IOException {
        mConnection = new ServiceConnectionSEExtended(proxy, url, timeout);
        return mConnection;
    }

    @Override
    public ServiceConnection getConnection() {
        return mConnection;
    }

    public int getResponseCode() {
        // Returns 0 until the base transport has asked for a connection; the cast holds because
        // mConnection is only assigned a ServiceConnectionSEExtended.
        return (mConnection == null) ? 0 : ((ServiceConnectionSEExtended) mConnection).getResponseCode();
    }
}
