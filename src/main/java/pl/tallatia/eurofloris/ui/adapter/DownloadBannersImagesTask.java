/*
 * Loads one bitmap per URL in the background. It first checks the application-wide cache, then
 * downloads, decodes and caches the image. With mTakeCare set, the progress bar is shown and the
 * image hidden before loading, then the two swap and the bitmap is shown centered inside the view.
 * With mTakeCare false no view is touched, so the task only fills the cache, for example to
 * prefetch images that are not yet shown.
 */
package pl.tallatia.eurofloris.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import pl.tallatia.eurofloris.core.EuroflorisApplication;

public class DownloadBannersImagesTask extends AsyncTask<Void, Void, Bitmap> {

    private final String TAG = DownloadImageTask.class.getSimpleName();
    protected String url;
    protected ProgressBar mProgressBar;
    protected ImageView mImageView;
    protected boolean mTakeCare;

    public DownloadBannersImagesTask(ProgressBar progressBar, ImageView imageView, String url, boolean takeCare) {

        this.mProgressBar = progressBar;
        this.url = url;
        this.mImageView = imageView;
        this.mTakeCare = takeCare;
    }

    @Override
    protected void onPreExecute() {

        if (mTakeCare) {
            mProgressBar.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // The cache is keyed by the URL string, so every task asking for the same URL reuses one
        // decoded bitmap.
        Bitmap bmp = EuroflorisApplication.getImageFromCache(url);
        if (bmp == null) {
            bmp = downloadBitmap(url);
            EuroflorisApplication.addImageToCache(url, bmp);
        }

        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        if (mTakeCare) {
            mImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mImageView.setImageBitmap(bitmap);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mImageView.setAdjustViewBounds(true);
        }
    }

    /**
     * try-with-resources closes the stream on every path. Malformed URLs and I/O errors are
     * printed and give null. BitmapFactory.decodeStream also returns null for data it cannot
     * decode.
     */
    private Bitmap downloadBitmap(String url) {

        try (InputStream is = getInputStream(url)) {
            return BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return null;
    }

    /**
     * Caching is allowed on the connection. The caller owns the returned stream and must close it.
     */
    private InputStream getInputStream(String urlString) throws MalformedURLException, IOException {

        URL url = new URL(urlString);
        URLConnection c = url.openConnection();
        c.setUseCaches(true);
        c.connect();
        return c.getInputStream();
    }
}
