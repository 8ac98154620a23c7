/*
 * Empty listener interface that declares no methods.
 */
package pl.tallatia.eurofloris.ui.util;

public interface DownloadBannerImageEndListener {
}
