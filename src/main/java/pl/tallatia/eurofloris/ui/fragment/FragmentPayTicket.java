/*
 * Shows one row per flower among the products stored for payment, each with a photo, name, end
 * price, basket-creation id and a message field. Each row is tied to its product only by the
 * creation id written into a TextView, which NextActivityTask parses back and looks up in
 * mProducts. The Next button starts that task, and mAsyncTaskWorking ignores further taps until it
 * finishes. With no flowers stored, the button is hidden and a dialog offers to go on anyway or to
 * close the activity.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.api.ui.widget.ProgressButton;
import pl.tallatia.api.util.HoloDialog;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.ui.activity.ActivityOther;
import pl.tallatia.eurofloris.ui.adapter.DownloadImageTask;
import pl.tallatia.eurofloris.ui.util.OnBackClickedListener;
import pl.tallatia.euroflorist.R;

public class FragmentPayTicket extends FragmentBase implements OnBackClickedListener {
	private ProgressButton mButtonNext;
	/**
	 * Set in onPreExecute and cleared in onPostExecute; mOnClickListener ignores taps while it is
	 * true, so a double tap cannot start two tasks.
	 */
	private boolean mAsyncTaskWorking = false;
	private LinearLayout mLinearLayoutForItems;
	/**
	 * Whole stored payment list, flowers and others; findInList searches it, and NextActivityTask
	 * writes its non-flowers back unchanged.
	 */
	private ArrayList<Product> mProducts;
	/**
	 * Becomes true once the first flower row is added; staying false hides Next and shows the
	 * no-flowers dialog.
	 */
	private boolean mHasAnyFlower = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.ef_fragment_payticket, container, false);
		
		mLinearLayoutForItems = (LinearLayout) layout.findViewById(R.id.ef_fragment_payticket_linearlayout_for_items);
		mButtonNext = (ProgressButton) layout.findViewById(R.id.ef_fragment_payticket_buttton_next);
		mButtonNext.setOnClickListener(mOnClickListener);

		// Passes this fragment as the back listener; onBackClicked finishes the host activity.
		initializeOtherBackListener(this);
		// Must run after both views above are found, because it adds rows to the layout and may
		// hide the button.
		initializeItems();
		
		return layout;
	}
	
	/**
	 * Only reads the stored payment list; NextActivityTask rewrites it with the flowers' messages
	 * when the user goes on, so leaving this screen earlier keeps every product stored.
	 */
	private void initializeItems() {
		Prefs prefs = new Prefs(getActivity());
		mProducts = prefs.getProductsFromPayment();
		View item;
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for(Product product : mProducts) {
			SimpleLog.d("product price end "+product.getPriceEnd());
			// Only flowers get a row, so every child of mLinearLayoutForItems stands for one
			// flower, in stored order.
			if(product.isFlower()) {
				item = getItem(inflater, product);
				mLinearLayoutForItems.addView(item);
				mHasAnyFlower = true;
			}
		}
		
		if(!mHasAnyFlower) {
			mButtonNext.setVisibility(View.GONE);
			showNoFlowersDialog();
		}
	}
	
	private View getItem(LayoutInflater inflater, Product product) {
		// Inflated with no parent; addView in initializeItems attaches it.
		View viewItem = inflater.inflate(R.layout.ef_list_item_payticket, null);
		
		ProgressBar progressBar = (ProgressBar) viewItem.findViewById(R.id.ef_list_item_payticket_progressbar_image);
		ImageView imageView = (ImageView) viewItem.findViewById(R.id.ef_list_item_payticket_imageview_image);
		TextView name = (TextView) viewItem.findViewById(R.id.ef_list_item_payticket_textview_name);
		TextView price = (TextView) viewItem.findViewById(R.id.ef_list_item_payticket_textview_price);
		TextView id = (TextView) viewItem.findViewById(R.id.ef_list_item_payticket_textview_id);
		EditText editText = (EditText) viewItem.findViewById(R.id.ef_list_item_payticket_edittext_message);
		
		name.setText(product.getName());
		price.setText(product.getPriceEnd(true));
        // This text is the row's only link to its product: NextActivityTask parses it with
        // Long.valueOf, so it must stay a plain decimal long, e.g. "12345" gives 12345L.
        id.setText(Long.toString(product.getCreatedBasket()));
        
        String url = product.getPhotoUrlSmall();
        // The photo loads asynchronously with the row's own progress bar and image view, so the
        // row is returned and shown before the image arrives.
        DownloadImageTask downloadImageTask = new DownloadImageTask(progressBar, imageView, imageView, url);
		downloadImageTask.execute();
		
		return viewItem;
	}
	
	/**
	 * Reads each row's message on the UI thread and sets it on the matching product, then stores the
	 * payment list (the other products, then those flowers) and opens fragment 7 of ActivityOther.
	 */
	private class NextActivityTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		/**
		 * Flowers in row order, with their messages set; filled in onPreExecute and stored after
		 * the other products.
		 */
		private ArrayList<Product> mFlowers = new ArrayList<Product>();
		
		public NextActivityTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the EditTexts can be read here but not in
			// doInBackground.
			mAsyncTaskWorking = true;
			mButtonNext.showProgress();
        	EditText editText;
        	TextView textViewCreated;
        	View viewItem;
        	String message;
        	
       		for(int i=0; i<mLinearLayoutForItems.getChildCount(); ++i) {
       			viewItem = mLinearLayoutForItems.getChildAt(i);
       			editText = (EditText) viewItem.findViewById(R.id.ef_list_item_payticket_edittext_message);
       			textViewCreated = (TextView) viewItem.findViewById(R.id.ef_list_item_payticket_textview_id);
       			
       			message = editText.getText().toString();
       			SimpleLog.d("message "+message+" length "+message.length());

       			long created = Long.valueOf(textViewCreated.getText().toString());
       			// findInList returns the object held in mProducts, so setMessage changes that
       			// shared product too.
       			Product product = findInList(created);
       			product.setMessage(message);
       			mFlowers.add(product);
       		}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Prefs prefs = new Prefs(context);
			// Clearing first rebuilds the list instead of appending to it; from the no-flowers
			// dialog mFlowers is empty and only the non-flowers are stored again.
			prefs.clearProductsPayment();
			for(Product product : mProducts)
				if(!product.isFlower()) prefs.addProductToPayment(product);
			for(Product product : mFlowers)
				prefs.addProductToPayment(product);
            
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Resets the guard and the button before leaving, so Next works again if the user
			// comes back to this screen.
			mAsyncTaskWorking = false;
			mButtonNext.hideProgress();
			Intent intent = new Intent(context, ActivityOther.class);
			intent.putExtra("selected_fragment", ActivityOther.SelectedFragment.PAY_SENDER);
	        startActivity(intent);
		}
	};
	
	/**
	 * Linear search by basket-creation time; the first match wins when two products share a time,
	 * and null is returned when none matches.
	 */
	private Product findInList(long created) {
		for(Product product : mProducts)
			if(product.getCreatedBasket() == created) return product;
		
		return null;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(!mAsyncTaskWorking)
				if(v == mButtonNext) {
					SimpleLog.d("count "+mLinearLayoutForItems.getChildCount());
					NextActivityTask nextActivityTask = new NextActivityTask(getActivity());
					nextActivityTask.execute();
				}
		}
	};
	
	@Override
	public void onBackClicked() {
		getActivity().finish();
	}
	
	private void showNoFlowersDialog() {
		final HoloDialog dialog = new HoloDialog(HoloDialog.DialogType.TWO_BUTTONS, getActivity());
		dialog.setTitle(getString(R.string.ef_other_add_ticket));
		dialog.setMessage(getString(R.string.ef_pay_ticket_no_flawers));
		
		// With no rows to read, the task just rewrites the stored non-flower products and moves on
		// to the PAY_SENDER screen.
		dialog.setPositiveButton(getString(R.string.upaidapi_next), new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
        		NextActivityTask nextActivityTask = new NextActivityTask(getActivity());
        		nextActivityTask.execute();

            }
        });
		
		dialog.setNegativeButton(getString(R.string.upaidapi_cancel), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				onBackClicked();
			}
		});
        
        // Cancelling the dialog, e.g. with the back key, closes the activity just like the
        // negative button does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
				onBackClicked();
			}
        });
        
        dialog.show(getFragmentManager(), "tag");
	}
}
