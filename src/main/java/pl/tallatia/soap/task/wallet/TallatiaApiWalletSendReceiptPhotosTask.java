/*
 * Uploads one receipt photo through the shared HTTP engine on a background thread and reports the
 * result to a listener on the main thread. The file and bitmap width are taken at construction. On
 * success, the ids returned by the engine go to the listener. onTaskEnd fires every time, while
 * status callbacks are skipped after cancelTask.
 */
package pl.tallatia.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.http.wallet.TallatiaApiHttpEngineAddReceiptPhotoResponse;
import pl.tallatia.soap.data.wallet.TallatiaApiWalletSendReceiptPhotosData;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletSendReceiptPhotosListener;

public class TallatiaApiWalletSendReceiptPhotosTask
    extends AsyncTask<Void, Void, TallatiaApiHttpEngineAddReceiptPhotoResponse> {

  private TallatiaApiWalletSendReceiptPhotosListener listener;

  private boolean isCanceled = false;

  /**
   * Supplies the single file that is uploaded; read only in doInBackground.
   */
  private final TallatiaApiWalletSendReceiptPhotosData data;

  /**
   * Passed as-is to addReceiptPhoto alongside the file.
   */
  private int mBitmapWidth;

  public TallatiaApiWalletSendReceiptPhotosTask(final TallatiaApiWalletSendReceiptPhotosListener apiWalletSendReceiptPhotosListener,
                                             final TallatiaApiWalletSendReceiptPhotosData data, int bitmapWidth) {
    this.listener = apiWalletSendReceiptPhotosListener;
    this.data = data;
    mBitmapWidth = bitmapWidth;
  }

  public void cancelTask() {
    isCanceled = true;
  }

  @Override
  public void onPreExecute() {
    isCanceled = false;
    listener.onTaskStart();
  }

  @Override
  protected TallatiaApiHttpEngineAddReceiptPhotoResponse doInBackground(Void... params) {
    // Runs to completion even if cancelTask is called mid-upload.
    return TallatiaApiEngine.getHttpEngine().addReceiptPhoto(data.getFile(), mBitmapWidth);
  }

  @Override
  protected void onPostExecute(TallatiaApiHttpEngineAddReceiptPhotoResponse response) {
    // Sent whether or not the task was canceled.
    listener.onTaskEnd();

    if (!isCanceled) {
      switch (response.getStatus()) {
        case TallatiaApiHttpEngineAddReceiptPhotoResponse.STATUS_OK:
          // The returned ids are handed over only on success.
          listener.onStatusOk(response.getIds());
          break;
        case TallatiaApiHttpEngineAddReceiptPhotoResponse.STATUS_BAD_IMAGE:
          listener.onStatusBadImage();
          break;
        case TallatiaApiHttpEngineAddReceiptPhotoResponse.STATUS_SESSION_EXPIRED:
          listener.onStatusSessionExpired();
          break;
        // Handles every other status code, including ones not defined above.
        default:
          listener.onUnexpectedError();
          break;
      }
    }
  }
}
