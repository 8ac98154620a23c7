/*
 * Carries a downloaded image. The Bitmap is either decoded by initializeBitmap from the stream
 * given to setInputStream, or set directly.
 */
package pl.tallatia.api.http.wallet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class TallatiaApiHttpEngineDownloadImageResponse extends TallatiaApiHttpEngineResponse {

	private InputStream inputStream;
	private Bitmap mBitmap;

	public TallatiaApiHttpEngineDownloadImageResponse() {
	}

	public void setInputStream(InputStream input) {
		inputStream = input;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * setInputStream must be called first. BitmapFactory returns null when the bytes cannot be
	 * decoded as an image.
	 */
	public void initializeBitmap(String sourceName) {
		mBitmap = BitmapFactory.decodeStream(inputStream);
	}

	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
