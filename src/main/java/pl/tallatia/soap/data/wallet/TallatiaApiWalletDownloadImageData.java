/*
 * Bundles what an image download needs: the hosting fragment, the target view, its progress bar, a
 * rotate button, the photo id to fetch and an int value for the error case. The fields have no
 * setters, so a value set in the constructor stays for the object's life.
 */
package pl.tallatia.soap.data.wallet;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;

public class TallatiaApiWalletDownloadImageData {

    private SherlockFragment fragment;
    private ImageView imageView;
    private ProgressBar progressBar;
    private String photoId;
    private int errorImage;
    private ImageButton rotateButton;

    public TallatiaApiWalletDownloadImageData(SherlockFragment fragment,
                                           ImageView imageView,
                                           ProgressBar progressBar,
                                           String photoId,
                                           int errorImage,
                                           ImageButton rotateButton) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.photoId = photoId;
        this.errorImage = errorImage;
        this.rotateButton = rotateButton;
    }

    public SherlockFragment getFragment() {
        return fragment;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getPhotoId() {
        return photoId;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Returns the errorImage value under a name that differs from the field's.
     */
    public int getErrorDownloadImage() {
        return errorImage;
    }

    public ImageButton getRotateButton() {
        return rotateButton;
    }
}
