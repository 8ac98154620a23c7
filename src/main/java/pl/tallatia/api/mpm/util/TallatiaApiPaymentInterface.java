package pl.tallatia.api.mpm.util;

import android.content.Context;

/**
 * Hook the host application passes to TallatiaApiPayment.
 */
public interface TallatiaApiPaymentInterface {

	/**
	 * Called when the user pays with a card that is not a MasterCard.
	 *
	 * @return false to cancel the payment (the host shows its own message)
	 */
	boolean onVisaPaySelected(Context context);

}
