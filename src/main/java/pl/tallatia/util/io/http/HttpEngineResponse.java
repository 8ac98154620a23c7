/*
 * Immutable pair of HTTP status and raw body bytes, where status 0 with null bytes marks a failed
 * request; getters convert bytes on demand.
 */
package pl.tallatia.util.io.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class HttpEngineResponse {

	private final int httpStatus;
	private final byte[] buf;

	HttpEngineResponse(int httpStatus, byte[] buf) {
		this.httpStatus = httpStatus;
		this.buf = buf;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public byte[] getContentAsByteArray() {
		return buf;
	}

	public String getContentAsString() {
		// Decodes with the platform default charset, not any charset the response declared.
		return (buf == null) ? null : new String(buf);
	}

	public Bitmap getContentAsBitmap() {
		return (buf == null) ? null : BitmapFactory.decodeByteArray(buf, 0, buf.length);
	}

}
