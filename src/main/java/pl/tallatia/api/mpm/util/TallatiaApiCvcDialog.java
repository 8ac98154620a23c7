package pl.tallatia.api.mpm.util;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import pl.tallatia.api.R;

/**
 * Help telling where the CVC2/CVV2 code is found on the card. With mPIN set (the payment screen,
 * whose field takes the mPIN as well) the text says so too. The flag is kept in the arguments, so
 * the dialog shows the same text when the system re-creates it through the no-argument
 * constructor.
 */
public class TallatiaApiCvcDialog extends DialogFragment {

	private static final String ARG_MPIN = "mpin";

	public TallatiaApiCvcDialog() {
	}

	public TallatiaApiCvcDialog(boolean mPin) {
		Bundle args = new Bundle();
		args.putBoolean(ARG_MPIN, mPin);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout draws its own title, as in HoloDialog.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = inflater.inflate(R.layout.dialog_ok, container, false);
		boolean mPin = getArguments() != null && getArguments().getBoolean(ARG_MPIN, false);

		((TextView) root.findViewById(R.id.dialog_title)).setText(R.string.upaidapi_cvc_dialog_title);
		((TextView) root.findViewById(R.id.dialog_message)).setText(mPin ? R.string.upaidapi_cvc_dialog_text_mpin
				: R.string.upaidapi_cvc_dialog_text);
		root.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return root;
	}

}
