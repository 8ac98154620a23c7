/*
 * Builds a vertical column of buttons, one for each entry of two index-paired arrays. Each button
 * shows a promotion label, and tapping it copies the paired code into the given EditText.
 */
package pl.tallatia.eurofloris.ui.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class BasketUtil {

	public static LinearLayout getPromotionTestButtons(Context context,
			final EditText editText) {

		String[] promotionNames = { "21% na kwiaty, 20x",
				"kwotowa 20zł", "procentowa 50%", "Dostawa 100%",
				"kwotowy 25 zł dla BOU06_45", "20% - appliesTo = ALL",
				"150zl - fullRefundOnly = true", "30% - minimumOrderPrice 200zl",
				"20zł - masterCardOnly = true" };

		// Must have at least as many entries as promotionNames, since the loop indexes both arrays
		// with the same counter. Each code sits at the same index as its label.
		String[] promotionTags = { "2JTW8XKAXCQW", "3KFRZ74ETBX9",
				"T0L7I9O48ITH", "Q6NF2YU7RI4Q", "STDT0IA8ESOC",
				"LDUJBUWTAY83", "X6Y5FVOYNEV9", "XPIY6WL4L4EH","2HR2PNEBQEGT" };

		LinearLayout buttonLinearLayout = new LinearLayout(context);
		buttonLinearLayout.setOrientation(LinearLayout.VERTICAL);

		for (int i = 0; i < promotionNames.length; i++) {
			Button b = new Button(context);
			b.setText(promotionNames[i]);
			// The code is kept as the button tag and read back from the clicked view in the
			// listener, so the listener never has to capture the loop index.
			b.setTag(promotionTags[i]);
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String tag = ((Button) v).getTag().toString();
					editText.setText(tag);
				}
			});
			buttonLinearLayout.addView(b);
		}
		return buttonLinearLayout;
	}
}
