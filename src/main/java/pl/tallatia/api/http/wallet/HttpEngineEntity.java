/*
 * Builds the multipart bodies that the HttpEngine uploads send. Each source image is decoded and
 * scaled so its longer side fits a limit. The result is written as a JPEG copy in the cache
 * directory and attached as img_0, plus img_1 when a second image is given. All copies carry the
 * "appwallet_" prefix, which lets deleteResizedFiles remove them once sent.
 */
package pl.tallatia.api.http.wallet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class HttpEngineEntity {

	private static final String MIME_TYPE_IMAGE = "image/jpg";

	/**
	 * The view request carries no parts, because the photo id travels in the URL path.
	 */
	public static MultipartEntity buildViewPhotoEntity(Context context) {
		return new MultipartEntity();
	}

	public static MultipartEntity buildAddDocumentPhotoEntity(Context context,
			File fileCardFront, File fileCardBack, int bitmapWidthSize) {
		MultipartEntity multipartEntity = new MultipartEntity();
		File resizedCardFront = resizeBitmap(context, fileCardFront, "aw",
				bitmapWidthSize);
		FileBody fileBodyCardFront = new FileBody(resizedCardFront,
				MIME_TYPE_IMAGE);
		multipartEntity.addPart("img_0", fileBodyCardFront);

		if (fileCardBack != null) {
			// Each copy gets its own suffix, so two copies written within the same second still
			// get different names.
			File resizedCardBack = resizeBitmap(context, fileCardBack, "re",
					bitmapWidthSize);
			FileBody fileBodyCardBack = new FileBody(resizedCardBack,
					MIME_TYPE_IMAGE);
			multipartEntity.addPart("img_1", fileBodyCardBack);
		}

		return multipartEntity;
	}

	public static MultipartEntity buildAddCardPhotoEntity(Context context,
			File cardFront, File cardBack, int bitmapWidthSize) {
		MultipartEntity multipartEntity = new MultipartEntity();
		File fileCardFront = resizeBitmap(context, cardFront, "aw",
				bitmapWidthSize);
		FileBody fileBodyCardFront = new FileBody(fileCardFront,
				MIME_TYPE_IMAGE);
		multipartEntity.addPart("img_0", fileBodyCardFront);

		if (cardBack != null) {
			// Uses "rw" here, not the "re" of the document upload, but it still differs from the
			// front's "aw", so the two copies don't collide.
			File fileCardBack = resizeBitmap(context, cardBack, "rw",
					bitmapWidthSize);
			FileBody fileBodyCardBack = new FileBody(fileCardBack,
					MIME_TYPE_IMAGE);
			multipartEntity.addPart("img_1", fileBodyCardBack);
		}

		return multipartEntity;
	}

	public static MultipartEntity buildAddReceiptPhotoEntity(Context context,
			File file, int bitmapWidthSize) {
		MultipartEntity multipartEntity = new MultipartEntity();
		File resizedFile = resizeBitmap(context, file, "aw", bitmapWidthSize);
		FileBody fileBody = new FileBody(resizedFile,
				MIME_TYPE_IMAGE);
		multipartEntity.addPart("img_0", fileBody);
		return multipartEntity;
	}

	/** Deletes the resized copies that resizeBitmap left in the cache, once they were sent. */
	public static void deleteResizedFiles(Context context) {
		File[] files = context.getCacheDir().listFiles();
		// listFiles gives null when the directory cannot be listed, hence the check.
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith("appwallet_")) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Scales by the longer side, so bitmapWidthSize also caps the height of portrait images. For
	 * example, 4000x3000 with a limit of 1024 gives a scale of 0.256 and 1024x768. Images already
	 * within the limit keep their size.
	 */
	private static File resizeBitmap(Context context, File file,
			String additionFileName, int bitmapWidthSize) {
		File resizedFile;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int maxSize;
		if (width > height) {
			maxSize = width;
		} else {
			maxSize = height;
		}
		if (maxSize > bitmapWidthSize) {
			double scale = (double) bitmapWidthSize / (double) maxSize;
			width = (int) (width * scale);
			height = (int) (height * scale);
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		File storageDir = context.getCacheDir();
		// The stamp has second precision and, with the suffix, gives names like
		// appwallet_<stamp>aw.jpg.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "appwallet_" + timeStamp + additionFileName
				+ ".jpg";

		resizedFile = new File(storageDir, imageFileName);
		FileOutputStream fos = null;
		try {
			resizedFile.createNewFile();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG setting, so the size reduction comes from scaling
			// alone.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();
			fos = new FileOutputStream(resizedFile);
			fos.write(bitmapdata);
			fos.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				// The bitmap is recycled once written and must not be used after this point.
				bitmap.recycle();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}

		}
		return resizedFile;
	}
}
