/*
 * Uploads one wallet document through the shared SOAP engine on a background thread and reports
 * the status to a listener on the main thread. Each status the engine can return maps to exactly
 * one listener callback. onTaskEnd is always sent, while status callbacks are skipped after
 * cancelTask.
 */
package pl.tallatia.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.wallet.Document;
import pl.tallatia.api.soap.wallet.WalletDocumentAddSoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.wallet.TallatiaApiWalletDocumentAddListener;

public class TallatiaApiWalletDocumentAddTask
    extends AsyncTask<Void, Void, WalletDocumentAddSoapEngineResponse> {

  private TallatiaApiWalletDocumentAddListener listener;

  /**
   * The document given at construction; it is final, so each task sends exactly that one document.
   */
  private final Document mDocument;

  private boolean isCanceled = false;

  public TallatiaApiWalletDocumentAddTask(final TallatiaApiWalletDocumentAddListener listener,
                                       Document document) {
    this.listener = listener;
    mDocument = document;
  }

  public void cancelTask() {
    isCanceled = true;
  }

  @Override
  public void onPreExecute() {
    // Resets any cancel issued before the task started.
    isCanceled = false;
    listener.onTaskStart();
  }

  @Override
  protected WalletDocumentAddSoapEngineResponse doInBackground(Void... params) {
    // The engine is looked up on every run rather than held in a field, unlike the non-wallet
    // tasks.
    return TallatiaApiEngine.getSoapEngine().walletDocumentAdd(mDocument);
  }

  @Override
  protected void onPostExecute(WalletDocumentAddSoapEngineResponse response) {
    // Always sent, even when canceled, so listener progress state is closed.
    listener.onTaskEnd();

    if (!isCanceled) {
      // The result type is already the specific response class, so no cast is needed here.
      switch (response.getStatus()) {
        case WalletDocumentAddSoapEngineResponse.STATUS_OK:
          listener.onStatusOk();
          break;
        case WalletDocumentAddSoapEngineResponse.STATUS_FAILED:
          listener.onStatusFailed();
          break;
        case WalletDocumentAddSoapEngineResponse.STATUS_BAD_IMAGE_TYPE:
          listener.onStatusBadImageType();
          break;
        case WalletDocumentAddSoapEngineResponse.STATUS_SESSION_EXPIRED:
          listener.onStatusSessionExpired();
          break;
        case WalletDocumentAddSoapEngineResponse.STATUS_BAD_DOCUMENT_TYPE:
          listener.onStatusBadDocumentType();
          break;
        // Any status code other than the five above goes here.
        default:
          listener.onUnexpectedError();
          break;
      }
    }
  }
}
