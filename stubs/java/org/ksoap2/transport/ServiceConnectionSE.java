/*
 * Stand-in for ksoap2's org.ksoap2.transport.ServiceConnectionSE, written for this project (ksoap2
 * is served by no registry here). A ServiceConnection over java.net.HttpURLConnection.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class ServiceConnectionSE implements ServiceConnection {
	protected final HttpURLConnection connection;

	/**
	 * Opens (but does not connect) a connection to url, through proxy when it is not null. Spaces
	 * in url are sent as %20, as Android's HTTP stack does.
	 */
	public ServiceConnectionSE(Proxy proxy, String url, int timeout) throws IOException {
		URL u = new URL(url.replace(" ", "%20"));
		connection = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
	}

	public void setRequestProperty(String key, String value) {
		connection.setRequestProperty(key, value);
	}

	public void setRequestMethod(String method) throws IOException {
		connection.setRequestMethod(method);
	}

	public void connect() throws IOException {
		connection.connect();
	}

	public OutputStream openOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	public InputStream openInputStream() throws IOException {
		return connection.getInputStream();
	}

	public InputStream getErrorStream() {
		return connection.getErrorStream();
	}

	/** The HTTP status of the reply. */
	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	public void disconnect() {
		connection.disconnect();
	}
}
