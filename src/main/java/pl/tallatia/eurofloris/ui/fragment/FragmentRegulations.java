/*
 * Shows the shop's regulations page in a WebView inside ActivityMenu, with WebViewFaqClient tied
 * to the progress bar.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import pl.tallatia.api.util.WebViewFaqClient;
import pl.tallatia.eurofloris.ui.activity.ActivityMenu;
import pl.tallatia.euroflorist.R;

public class FragmentRegulations extends FragmentBase {
	private static String URL = "http://shop.example/regulamin.php";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.ef_fragment_regulations, container, false);
		((ActivityMenu) getActivity()).setActualFragment(this);
		
		ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.ef_fragment_regulations_progressbar);
	    WebView webView = (WebView) layout.findViewById(R.id.ef_fragment_regulations_webview);
	    // Used to decode pages that do not declare their own text encoding.
	    webView.getSettings().setDefaultTextEncodingName("UTF-8");
	    
	    WebViewFaqClient webViewFaqClient = new WebViewFaqClient(webView, progressBar);
	    webView.setWebViewClient(webViewFaqClient);
	    // The host part of URL is swapped for a system property keyed by that host, falling back
	    // to the same host, so with the property unset the page loads from URL as written.
	    webView.loadUrl(URL.replace("http://shop.example", System.getProperty("shop.example", "http://shop.example")));
		
		return layout;
	}
}
