/*
 * Uploads the front and back photos of a card through the shared HTTP engine on a background
 * thread and reports the outcome to a listener on the main thread. The card id and both images
 * come from a data holder given at construction, along with a bitmap width. The status maps to
 * card-specific callbacks such as blocked or not-owned. onTaskEnd always fires, but status
 * callbacks stop after cancelTask.
 */
package pl.tallatia.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.http.wallet.TallatiaApiHttpEngineAddCardPhotoResponse;
import pl.tallatia.soap.data.wallet.TallatiaApiWalletSendCardPhotosData;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletSendCardPhotosListener;

public class TallatiaApiWalletSendCardPhotosTask extends AsyncTask<Void, Void, TallatiaApiHttpEngineAddCardPhotoResponse> {

    private TallatiaApiWalletSendCardPhotosListener listener;

    private boolean isCanceled = false;

    /**
     * Holds the card id and both photos; read only inside doInBackground.
     */
    private final TallatiaApiWalletSendCardPhotosData data;

    /**
     * Passed unchanged to addCardPhoto; this class never inspects or checks it.
     */
    private int mBitmapWidth;

    public TallatiaApiWalletSendCardPhotosTask(final TallatiaApiWalletSendCardPhotosListener apiWalletSendCardPhotosListener,
                                            final TallatiaApiWalletSendCardPhotosData data, int bitmapWidth) {
        this.listener = apiWalletSendCardPhotosListener;
        this.data = data;
        mBitmapWidth = bitmapWidth;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Cleared on start, so an earlier cancelTask has no effect.
        isCanceled = false;
        listener.onTaskStart();
    }

    @Override
    protected TallatiaApiHttpEngineAddCardPhotoResponse doInBackground(Void... params) {
        // The arguments go in a fixed order: id, front, back, width. Swapping front and back would
        // upload each photo as the other side.
        return TallatiaApiEngine.getHttpEngine().addCardPhoto(data.getCardId(), data.getCardFront(), data.getCardBack(), mBitmapWidth);
    }

    @Override
    protected void onPostExecute(TallatiaApiHttpEngineAddCardPhotoResponse response) {
        // Always sent, even for a canceled task.
        listener.onTaskEnd();

        if (!isCanceled) {
            switch (response.getStatus()) {
                case TallatiaApiHttpEngineAddCardPhotoResponse.STATUS_OK:
                    listener.onStatusOk();
                    break;
                case TallatiaApiHttpEngineAddCardPhotoResponse.STATUS_BAD_IMAGE:
                    listener.onStatusBadImage();
                    break;
                case TallatiaApiHttpEngineAddCardPhotoResponse.STATUS_CARD_BLOCKED:
                    listener.onStatusCardBlocked();
                    break;
                case TallatiaApiHttpEngineAddCardPhotoResponse.STATUS_SESSION_EXPIRED:
                    listener.onStatusSessionExpired();
                    break;
                // The ownership check gets its own callback, separate from a blocked card.
                case TallatiaApiHttpEngineAddCardPhotoResponse.STATUS_NO_YOURS_CARD:
                    listener.onStatusNotYourCard();
                    break;
                // Any status not matched above.
                default:
                    listener.onUnexpectedError();
                    break;
            }
        }
    }
}
