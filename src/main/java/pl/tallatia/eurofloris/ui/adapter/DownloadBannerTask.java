/*
 * Same loading flow as DownloadImageTask, but on completion the bitmap is scaled with
 * CENTER_INSIDE and the view bounds follow its aspect ratio.
 */
package pl.tallatia.eurofloris.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class DownloadBannerTask extends DownloadImageTask {

    public DownloadBannerTask(ProgressBar progressBar, View layoutToHide, ImageView imageView, String url) {

        super(progressBar, layoutToHide, imageView, url);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        layoutToHide.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);

    }
}
