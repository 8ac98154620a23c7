package pl.tallatia.eurofloris.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import pl.tallatia.api.mpm.ui.activity.TallatiaApiMcmActivity;

/**
 * Intents started from the drawer and the about screen. The pages open in the browser (or an
 * app that handles the address); the addresses are placeholders named after the shop.
 */
public class MenuUtil {

	private static final String FACEBOOK_PAGE = "/euroflorist";
	private static final String PARTNER_PAGE = "/euroflorist";

	public static Intent getOpenFacebookIntent(Context context) {
		String url = System.getProperty("www.facebook.com", "https://www.facebook.com") + FACEBOOK_PAGE;
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	public static Intent getOpenPartnershipIntent(Context context) {
		String url = System.getProperty("www.partner.example", "https://www.partner.example") + PARTNER_PAGE;
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/**
	 * The payment SDK's "about MasterCard" screen.
	 */
	public static Intent getOpenMcmIntent(Context context) {
		return new Intent(context, TallatiaApiMcmActivity.class);
	}
}
