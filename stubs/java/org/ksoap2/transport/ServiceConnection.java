/*
 * Stand-in for ksoap2's org.ksoap2.transport.ServiceConnection, written for this project (ksoap2 is
 * served by no registry here). One HTTP exchange; only the methods HttpTransportSE uses.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ServiceConnection {
	void setRequestProperty(String key, String value) throws IOException;

	void setRequestMethod(String method) throws IOException;

	void connect() throws IOException;

	OutputStream openOutputStream() throws IOException;

	/** The reply body; throws for an HTTP error status (then read getErrorStream()). */
	InputStream openInputStream() throws IOException;

	/** The body of an HTTP error reply, or null. */
	InputStream getErrorStream();

	void disconnect() throws IOException;
}
