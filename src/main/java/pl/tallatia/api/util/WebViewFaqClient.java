package pl.tallatia.api.util;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Keeps links inside the WebView and shows the progress bar while a page loads; once the page
 * has loaded the bar is hidden and the WebView shown.
 */
public class WebViewFaqClient extends WebViewClient {

	private final WebView mWebView;
	private final ProgressBar mProgressBar;

	public WebViewFaqClient(WebView webView, ProgressBar progressBar) {
		mWebView = webView;
		mProgressBar = progressBar;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		mProgressBar.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
	}

}
