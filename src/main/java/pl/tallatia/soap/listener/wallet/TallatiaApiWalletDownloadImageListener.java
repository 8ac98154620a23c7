/*
 * Callback contract for downloading a wallet image. Success hands over an Android Drawable, and
 * unlike its siblings it declares no onUnexpectedError.
 */
package pl.tallatia.soap.listener.wallet;

import android.graphics.drawable.Drawable;

public interface TallatiaApiWalletDownloadImageListener {

    void onTaskStart();

    void onStatusOk(Drawable imgDrawable);

    void onStatusSessionExpired();

    void onStatusFailed();

    void onTaskEnd();

}
