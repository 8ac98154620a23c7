package pl.tallatia.api.soap.ksoap;

import java.io.IOException;
import java.net.Proxy;

import org.ksoap2.transport.ServiceConnectionSE;

/**
 * Connection used by HttpTransportSEExtended; it reports the HTTP status of its exchange without a
 * checked exception.
 */
public class ServiceConnectionSEExtended extends ServiceConnectionSE {

	private boolean mConnected;

	public ServiceConnectionSEExtended(Proxy proxy, String url, int timeout) throws IOException {
		super(proxy, url, timeout);
	}

	@Override
	public void connect() throws IOException {
		super.connect();
		mConnected = true;
	}

	/**
	 * The HTTP status of the reply, or 0 when there is none (never connected, or no reply came).
	 * Asking an unconnected connection would send a request of its own, hence the flag.
	 */
	@Override
	public int getResponseCode() {
		if (!mConnected) {
			return 0;
		}
		try {
			int code = super.getResponseCode();
			return code < 0 ? 0 : code;
		} catch (IOException e) {
			return 0;
		}
	}
}
