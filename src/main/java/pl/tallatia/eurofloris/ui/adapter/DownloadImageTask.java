/*
 * Loads a bitmap for a URL in the background and shows it in an ImageView. Before it starts,
 * onPreExecute hides layoutToHide and shows the progress bar. doInBackground returns a cached
 * bitmap or downloads, decodes and caches a new one. onPostExecute then restores the layout, hides
 * the progress bar and sets the bitmap, which may be null after a failure. The fields are
 * protected so that subclasses such as DownloadBannerTask can replace onPostExecute and reuse the
 * same views.
 */
package pl.tallatia.eurofloris.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.core.EuroflorisApplication;

public class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {

    private final String TAG = DownloadImageTask.class.getSimpleName();
    protected ImageView imageView;
    protected String url;
    protected ProgressBar progressBar;
    protected View layoutToHide;

    /**
     * @param progressBar  to advertise work
     * @param layoutToHide hidden while the bitmap is loading
     * @param imageView    to set with bitmap
     * @param url          to fetch bitmap
     */
    public DownloadImageTask(ProgressBar progressBar, View layoutToHide, ImageView imageView, String url) {

        this.imageView = imageView;
        this.url = url;
        this.progressBar = progressBar;
        this.layoutToHide = layoutToHide;
    }

    @Override
    protected void onPreExecute() {

        // INVISIBLE keeps the hidden layout's space reserved, so the surrounding views do not
        // shift while the progress bar is shown.
        layoutToHide.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Looks in the shared cache first, keyed by the exact URL string, so repeated loads of one
        // image skip the network.
        Bitmap bmp = EuroflorisApplication.getImageFromCache(url);
        if (bmp == null) {
            bmp = downloadBitmap(url);
            EuroflorisApplication.addImageToCache(url, bmp);
        }

        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        layoutToHide.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Failures print their stack trace, and the caller sees only null.
     */
    private Bitmap downloadBitmap(String url) {

        // The stream is closed even when decoding fails and returns null.
        try (InputStream is = getInputStream(url)) {
            return BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a Drawable straight from the stream, using the URL as its source name. Both failure
     * types log the same message and return null.
     */
    private Drawable downloadDrawable(String url) {

        try {
            InputStream is = getInputStream(url);

            return Drawable.createFromStream(is, url);
        } catch (MalformedURLException e) {

            SimpleLog.d("image malformed");
            e.printStackTrace();

        } catch (IOException e) {
            SimpleLog.d("image malformed");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * With setUseCaches(true), the connection may be answered from any response cache installed
     * for URL connections.
     */
    private InputStream getInputStream(String urlString) throws MalformedURLException, IOException {

        URL url = new URL(urlString);
        URLConnection c = url.openConnection();
        c.setUseCaches(true);
        c.connect();
        return c.getInputStream();
    }
}
