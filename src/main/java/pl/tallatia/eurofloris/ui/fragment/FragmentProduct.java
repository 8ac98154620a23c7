/*
 * Shows one product from the "product_object" intent extra with its photo, name, price and
 * collapsible short description, a radio list of its ProductDetails variants, and checkboxes for
 * the extra products from ProductUtil.getStaticProducts. The radio buttons sit in separate
 * inflated rows rather than one group, so exclusivity is kept by hand: checking one unchecks the
 * rest and copies its price text into the main price. Parallel lists pair each radio with its
 * variant and each checkbox with its product by index. Adding to basket stores each checked extra
 * at its gross price and the main product at the checked variant's value, or at its gross price
 * when it has no variants, then opens the BASKET screen.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.ProductDetails;
import pl.tallatia.eurofloris.type.ProductUtil;
import pl.tallatia.eurofloris.ui.activity.ActivityOther;
import pl.tallatia.eurofloris.ui.adapter.DownloadImageTask;
import pl.tallatia.eurofloris.ui.util.OnBackClickedListener;
import pl.tallatia.euroflorist.R;

public class FragmentProduct extends FragmentBase implements OnBackClickedListener {
	private Product mProduct;
	private TextView mTextViewDesc;
	private TextView mTextViewForDesc;
	private TextView mTextViewName;
	private TextView mTextViewPrice;
	private ImageView mImageViewPhoto;
	private ProgressBar mProgressBarPhoto;
	private ImageButton mImageButtonDesc;
	private Button mButtonAddToBasket;
	private LinearLayout mLinearLayoutForRadios;
	private LinearLayout mLinearLayoutRadiosFull;
	private LinearLayout mLinearLayoutForCheckbox;
	private RelativeLayout mRelativeLayoutDesc;
	/**
	 * Set while addToBasket runs; the click listener ignores every click while it is true.
	 */
	private boolean mAsyncTaskWorking = false;
	/**
	 * False shows the "show description" button and label; true shows the description text
	 * instead.
	 */
	private boolean mDescIsVisible = false;
	/**
	 * Index i here matches index i in mProductDetails; initializeRadioButtonLayout fills both
	 * together.
	 */
	private ArrayList<RadioButton> mRadioButtons = new ArrayList<RadioButton>();
	/**
	 * Index i here matches index i in mStaticProducts; both are created in
	 * initializeCheckboxLayout.
	 */
	private ArrayList<CheckBox> mCheckboxes;
	private ArrayList<ProductDetails> mProductDetails = new ArrayList<ProductDetails>();
	private ArrayList<Product> mStaticProducts;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.ef_fragment_product, container, false);
		initializeOtherBackListener(this);
		// FragmentProducts puts the chosen Product here as a Serializable extra.
		mProduct = (Product) getActivity().getIntent().getSerializableExtra("product_object");
		mLinearLayoutRadiosFull = (LinearLayout) layout.findViewById(R.id.ef_fragment_product_linearlayout_details);
		mLinearLayoutForRadios = (LinearLayout) layout.findViewById(R.id.ef_fragment_product_linearlayout_for_radios);
		mLinearLayoutForCheckbox = (LinearLayout) layout.findViewById(R.id.ef_fragment_product_linearlayout_for_checkbox);
		mRelativeLayoutDesc = (RelativeLayout) layout.findViewById(R.id.ef_fragment_product_relativelayout_desc);
		// Makes a tap anywhere in the description area toggle it, as the small button does.
		mRelativeLayoutDesc.setClickable(true);
		mRelativeLayoutDesc.setOnClickListener(mClickListener);
		mImageViewPhoto = (ImageView) layout.findViewById(R.id.ef_fragment_product_imageview_photo);
		mProgressBarPhoto = (ProgressBar) layout.findViewById(R.id.ef_fragment_product_progressbar_photo);
		mImageButtonDesc = (ImageButton) layout.findViewById(R.id.ef_fragment_product_imagebutton_show_desc);
		mButtonAddToBasket = (Button) layout.findViewById(R.id.ef_fragment_product_button_add);
		mButtonAddToBasket.setOnClickListener(mClickListener);
		mTextViewName = (TextView) layout.findViewById(R.id.ef_fragment_product_textview_name);
		mTextViewPrice = (TextView) layout.findViewById(R.id.ef_fragment_product_textview_price);
		mTextViewDesc = (TextView) layout.findViewById(R.id.ef_fragment_product_textview_desc);
		mTextViewForDesc = (TextView) layout.findViewById(R.id.ef_fragment_product_textview_show_desc);
		
		String url = mProduct.getPhotoUrl();
		DownloadImageTask imageTask = new DownloadImageTask(mProgressBarPhoto, mImageViewPhoto, mImageViewPhoto, url);
		imageTask.execute();
		mTextViewName.setText(mProduct.getName());
		// Gross price is the fallback; when the product has variants it is overwritten below with
		// the preselected variant's value.
		mTextViewPrice.setText(mProduct.getPriceBrutto(true));
		mTextViewDesc.setText(mProduct.getDescriptionShort());
		
		// Picks the second variant by default, or the only one when there is just one.
		if(mProduct.getProductDetails().size()>0) {
			initializeRadioButtonLayout(mProduct);
			int preselected = Math.min(1, mRadioButtons.size() - 1);
			mRadioButtons.get(preselected).setChecked(true);
			// setChecked fires the listener only when the state changes; if this button was
			// already checked while building the rows, this call still unchecks any other variant
			// whose value matched the gross price.
			processRadioButtonClick(mRadioButtons.get(preselected));
			// Sets the price directly, since the listener that would copy it may not have fired.
			mTextViewPrice.setText(mProductDetails.get(preselected).getValue(true));
		}
		else mLinearLayoutRadiosFull.setVisibility(View.GONE);

		mImageButtonDesc.setOnClickListener(mClickListener);
		
		initializeCheckboxLayout();
		
		return layout;
	}
	
	private void addToBasket() {
		mAsyncTaskWorking = true;
		
		Prefs prefs = new Prefs(getActivity());
		int index = 0;
		// Each checked extra is stored as its own basket entry with the selected price set to its
		// gross price.
		for(CheckBox checkBox : mCheckboxes) {
			if(checkBox.isChecked()) {
				Product product = mStaticProducts.get(index);
				product.setPriceSelected(product.getPriceBrutto());
				prefs.addProductToBasket(product);
			}
			index++;
		}
		
		if(mProduct.getProductDetails().size()>0) {
			index = 0;
			ProductDetails productDetails;
			
			boolean anyRadio = false;
			// Takes the first checked radio; index grows only past unchecked ones, so at the break
			// it is that radio's position in mProductDetails.
			for(RadioButton radioButton : mRadioButtons) {
				if(radioButton.isChecked()) {
					anyRadio = true;
					productDetails = mProductDetails.get(index);
					SimpleLog.d("selected details "+productDetails.getName()+" value "+productDetails.getValue());
					mProduct.setPriceSelected(productDetails.getValue());
					prefs.addProductToBasket(mProduct);
					break;
				}
				else index++;
			}
			
			// With variants but none checked, a toast asks for a choice and the main product is
			// not added.
			if(!anyRadio) {
				Toast.makeText(getActivity(), R.string.ef_basket_product_not_choosen, Toast.LENGTH_SHORT).show();
				mAsyncTaskWorking = false;
				return;
			}
		} else {
			// Without variants the gross price is the one the basket uses.
			mProduct.setPriceSelected(mProduct.getPriceBrutto());
			prefs.addProductToBasket(mProduct);
		}

		Toast.makeText(getActivity(), R.string.ef_product_added_to_basket, Toast.LENGTH_SHORT).show();
		
		mAsyncTaskWorking = false;
		Intent intent = new Intent(getActivity(), ActivityOther.class);
		intent.putExtra("selected_fragment", ActivityOther.SelectedFragment.BASKET);
        startActivity(intent);
	}
	
	@Override
	public void onBackClicked() {
		getActivity().finish();
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(!mAsyncTaskWorking) {
				if(v == mImageButtonDesc || v == mRelativeLayoutDesc) {
					// Toggles between the collapsed state (button and label) and the full
					// description text.
					if(mDescIsVisible) {
						mImageButtonDesc.setVisibility(View.VISIBLE);
						mTextViewForDesc.setVisibility(View.VISIBLE);
						mTextViewDesc.setVisibility(View.GONE);
					} else {
						mImageButtonDesc.setVisibility(View.GONE);
						mTextViewForDesc.setVisibility(View.GONE);
						mTextViewDesc.setVisibility(View.VISIBLE);
					}
					mDescIsVisible = !mDescIsVisible;
				} else if(v == mButtonAddToBasket) addToBasket();
			}	
		}
	};
	
	/**
	 * setChecked(false) on the others fires their listeners with isChecked false, which does
	 * nothing, so this cannot recurse.
	 */
	private void processRadioButtonClick(CompoundButton buttonView) {
		for(RadioButton radioButton : mRadioButtons) {
			if(radioButton != buttonView) radioButton.setChecked(false);
		}
	}
	
	private void initializeRadioButtonLayout(Product product) {
		View item;
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for(ProductDetails productDetails : product.getProductDetails()) {
			item = inflater.inflate(R.layout.ef_list_item_radiobutton, null);
			final TextView textViewPrice = (TextView) item.findViewById(R.id.ef_list_item_radiobutton_textview_price);
			textViewPrice.setText(productDetails.getValue(true));
			RadioButton radioButton = (RadioButton) item.findViewById(R.id.ef_list_item_radiobutton_radiobutton_radio);
			radioButton.setText(productDetails.getName());
			
			// Pre-checks a variant whose value equals the product's gross price; more than one can
			// match here, and the preselection in onCreateView then leaves only one checked.
			if(mProduct.getPriceBrutto() == productDetails.getValue()) radioButton.setChecked(true);
			
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						processRadioButtonClick(buttonView);
						// Copies the row's own formatted price text, so the main price shows
						// exactly what the variant row shows.
						mTextViewPrice.setText(textViewPrice.getText().toString());
					}
				}
			});
			
			mRadioButtons.add(radioButton);
			mProductDetails.add(productDetails);
			mLinearLayoutForRadios.addView(item);
		}
	}
	
	private void initializeCheckboxLayout() {
		mStaticProducts = new ArrayList<Product>();
		mCheckboxes = new ArrayList<CheckBox>();
		
		View item;
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every static product gets an unchecked checkbox row priced at its gross price.
		ArrayList<Product> products = ProductUtil.getStaticProducts();
		
		for(Product product : products) {
			item = inflater.inflate(R.layout.ef_list_item_checkbox, null);
			final CheckBox checkBox = (CheckBox) item.findViewById(R.id.ef_list_item_checkbox_checkbox);
			TextView textView = (TextView) item.findViewById(R.id.ef_list_item_checkbox_textview_price);
			checkBox.setText(product.getName());
			textView.setText(product.getPriceBrutto(true));
			
			mStaticProducts.add(product);
			mCheckboxes.add(checkBox);
			mLinearLayoutForCheckbox.addView(item);
		}
	}
}
