/*
 * Uploads two document photos through the shared HTTP engine on a background thread and reports
 * the outcome to a listener on the main thread. Both files and a bitmap width are fixed at
 * construction. On success, the ids from the response go to the listener. Cancel suppresses only
 * the status callbacks; onTaskEnd always runs.
 */
package pl.tallatia.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.http.wallet.TallatiaApiHttpEngineAddDocumentPhotoResponse;
import pl.tallatia.soap.data.wallet.TallatiaApiWalletSendDocumentPhotosData;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletSendDocumentPhotosListener;

public class TallatiaApiWalletSendDocumentPhotosTask
    extends AsyncTask<Void, Void, TallatiaApiHttpEngineAddDocumentPhotoResponse> {

  private TallatiaApiWalletSendDocumentPhotosListener listener;

  private boolean isCanceled = false;

  /**
   * Supplies the first and second files; no card or document id is sent with them.
   */
  private final TallatiaApiWalletSendDocumentPhotosData data;

  /**
   * Forwarded unchanged to addDocumentPhoto; this task applies no range check.
   */
  private int mBitmapWidth;

  public TallatiaApiWalletSendDocumentPhotosTask(final TallatiaApiWalletSendDocumentPhotosListener apiWalletSendDocumentPhotosListener,
                                              final TallatiaApiWalletSendDocumentPhotosData data, int bitmapWidth) {
    this.listener = apiWalletSendDocumentPhotosListener;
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
  protected TallatiaApiHttpEngineAddDocumentPhotoResponse doInBackground(Void... params) {
    // The files are passed first, then second; this order fixes which file goes in which slot of
    // the request.
    return TallatiaApiEngine.getHttpEngine().addDocumentPhoto(data.getFileFirst(), data.getFileSecond(), mBitmapWidth);
  }

  @Override
  protected void onPostExecute(TallatiaApiHttpEngineAddDocumentPhotoResponse response) {
    // Fires before the cancel check, on every run.
    listener.onTaskEnd();

    if (!isCanceled) {
      switch (response.getStatus()) {
        case TallatiaApiHttpEngineAddDocumentPhotoResponse.STATUS_OK:
          // Only the success path reads ids from the response; the other callbacks receive no
          // data.
          listener.onStatusOk(response.getIds());
          break;
        case TallatiaApiHttpEngineAddDocumentPhotoResponse.STATUS_BAD_IMAGE:
          listener.onStatusBadImage();
          break;
        case TallatiaApiHttpEngineAddDocumentPhotoResponse.STATUS_SESSION_EXPIRED:
          listener.onStatusSessionExpired();
          break;
        default:
          listener.onUnexpectedError();
          break;
      }
    }
  }
}
