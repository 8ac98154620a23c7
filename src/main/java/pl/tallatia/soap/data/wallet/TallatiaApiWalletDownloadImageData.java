package pl.tallatia.soap.data.wallet;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Bundles the views and ids needed to download and show one wallet image.
 */
public class TallatiaApiWalletDownloadImageData {

    private SherlockFragment fragment;
    private ImageView imageView;
    private ProgressBar progressBar;
    private String photoId;
    /**
     * Holds the image shown when the download fails, returned by getErrorDownloadImage.
     */
    private int mImage;
    private ImageButton imageButton;

    public TallatiaApiWalletDownloadImageData(SherlockFragment fragment,
                                           ImageView imageView,
                                           ProgressBar progressBar,
                                           String photoId,
                                           int image,
                                           ImageButton rotateImage) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.photoId = photoId;
        mImage = image;
        // The rotateImage button is exposed through getRotateButton.
        imageButton = rotateImage;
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

    public int getErrorDownloadImage() {
        return mImage;
    }

    public ImageButton getRotateButton() {
        return imageButton;
    }
}
