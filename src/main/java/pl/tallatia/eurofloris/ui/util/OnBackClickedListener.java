/*
 * Callback with one method, invoked when a back action is handled.
 */
package pl.tallatia.eurofloris.ui.util;

public interface OnBackClickedListener {
    public void onBackClicked();
}
