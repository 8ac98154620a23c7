/*
 * Shows the order basket and takes the user from it to payment. initClearBasket loads the stored
 * basket from Prefs into a ProductDiscountFull, and the screen draws one row per product plus the
 * delivery price, delivery date, discount code and total cost. Removing an item or a discount code
 * reloads the basket from Prefs. A discount code is checked by SendCodeTask against the server,
 * which returns repriced products. NextActivityTask writes products, date, cost and options into
 * the payment Prefs before opening the next screen. The flag mAsyncTaskWorking is shared by both
 * tasks and blocks clicks, row deletes and back while either runs.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.api.ui.widget.ProgressButton;
import pl.tallatia.api.util.HoloDialog;
import pl.tallatia.api.util.PriceUtils;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.rest.RestEngine;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristDiscountFull;
import pl.tallatia.eurofloris.rest.response.RestResponse;
import pl.tallatia.eurofloris.rest.response.RestResponseDiscountFull;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.ProductDiscountFull;
import pl.tallatia.eurofloris.type.ProductJson;
import pl.tallatia.eurofloris.ui.activity.ActivityMenu;
import pl.tallatia.eurofloris.ui.activity.ActivityOther;
import pl.tallatia.eurofloris.ui.adapter.DownloadImageTask;
import pl.tallatia.eurofloris.ui.util.DateEuroflotist;
import pl.tallatia.eurofloris.ui.util.OnBackClickedListener;
import pl.tallatia.euroflorist.R;

public class FragmentBasket extends FragmentBase implements OnBackClickedListener {

	private ScrollView mScrollViewMain;
	private LinearLayout mLinearLayoutForProducts;
	private TextView mTextViewDeliveryCost;
	private TextView mTextViewDeliveryCostOld;
	private TextView mTextViewDeliveryDate;
	private TextView mTextViewPromotion;
	private TextView mTextViewFullCost;
	private ImageButton mImageButtonDate;
	private ImageButton mImageButtonAddPromotionCode;
	private ImageButton mImageButtonCostInfo;
	private ProgressButton mButtonNext;
	private CheckBox mCheckBoxSMS;

	/**
	 * Holds the basket products, delivery product, discount code and SMS choice; every total shown
	 * and every payment value written comes from it, and initClearBasket replaces it.
	 */
	private ProductDiscountFull mProductDiscountFull;
	/**
	 * Set true in onPreExecute and false in onPostExecute of both tasks; while true, button
	 * clicks, row deletes and back are refused with a toast.
	 */
	private boolean mAsyncTaskWorking = false;
	/**
	 * mDateIsExist and mDateIsValid are always set together; the next button checks them in that
	 * order.
	 */
	private boolean mDateIsExist = false;
	private boolean mDateIsValid = false;
	/**
	 * Chosen delivery date with its hour window; null only until setFirstPossibleDate or the date
	 * dialog sets it.
	 */
	private DateEuroflotist mDate = null;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mAsyncTaskWorking)
				Toast.makeText(getActivity(), R.string.upaidapi_please_wait, Toast.LENGTH_SHORT).show();
			else {
				// The checks run in order (empty basket, no date, invalid date); the first that
				// fails shows its toast and returns before the task starts.
				if (v == mButtonNext) {
					// jesli pusty koszyk
					if (mProductDiscountFull.getProducts().size() == 0) {
						Toast.makeText(getActivity(), R.string.ef_basket_empty_basket, Toast.LENGTH_SHORT).show();
						return;
					}
					// jesli nie mamy daty to pokaz komunikat
					if (!mDateIsExist) {
						Toast.makeText(getActivity(), R.string.ef_basket_set_date, Toast.LENGTH_SHORT).show();
						return;
					}
					// jesli data jest niepoprawna to pokaz komunikat
					if (mDateIsExist && !mDateIsValid) {
						Toast.makeText(getActivity(), R.string.ef_basket_wrong_date, Toast.LENGTH_SHORT).show();
						return;
					}
					// uruchamiamy NextActivityTask ktory zapisuje potrzebne informacja i uruchamia nastepna aktywnosc
					new NextActivityTask(getActivity()).execute();
				}
				// These are separate if blocks, not else-if; v is compared by identity, so only
				// one block matches a click.
				if (v == mImageButtonDate)
					// ustawianie daty
					showDateDialog();
				// One button both adds and removes a code: with a code present it offers removal,
				// otherwise entry.
				if (v == mImageButtonAddPromotionCode) {
					// otwieranie okienka z kodem rabatowym
					if (mProductDiscountFull.isCodeExist())
						showRemovePromotionDialog();
					else
						showPromotionDialog();
				}
				if (v == mImageButtonCostInfo) {
					// pokazywanie informacji o kosztach dostawy
					Toast.makeText(getActivity(), R.string.ef_basket_cost_info, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view.
		View rootView = inflater.inflate(R.layout.ef_fragment_basket, container, false);
		// initView must run before initClearBasket, which reads the checkbox and writes to the
		// text views found here.
		initView(rootView);
		initializeOtherBackListener(this);
		initClearBasket();
		// Runs last, so the first possible delivery date replaces the "-" that initClearBasket
		// shows while mDate is still null.
		setFirstPossibleDate();
		return rootView;
	}

	private void initView(View root) {
		mScrollViewMain = (ScrollView) root.findViewById(R.id.ef_fragment_basket_scrollview_main);
		mLinearLayoutForProducts = (LinearLayout) root.findViewById(R.id.ef_fragment_basket_linearlayout_for_products);
		mButtonNext = (ProgressButton) root.findViewById(R.id.ef_fragment_basket_button_next);
		mButtonNext.setOnClickListener(mOnClickListener);

		mImageButtonDate = (ImageButton) root.findViewById(R.id.ef_fragment_basket_imagebutton_info_date_edit);
		mImageButtonAddPromotionCode = (ImageButton) root.findViewById(R.id.ef_fragment_basket_imagebutton_info_promotion);
		mImageButtonCostInfo = (ImageButton) root.findViewById(R.id.ef_fragment_basket_imagebutton_info_cost);
		mTextViewDeliveryCost = (TextView) root.findViewById(R.id.ef_fragment_basket_textview_delivery_cost);
		mTextViewDeliveryCostOld = (TextView) root.findViewById(R.id.ef_fragment_basket_textview_delivery_cost_old);
		// The strike-through flag is ORed into the existing paint flags, so the old price shows
		// crossed out without losing other flags.
		mTextViewDeliveryCostOld.setPaintFlags(mTextViewDeliveryCostOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		mTextViewPromotion = (TextView) root.findViewById(R.id.ef_fragment_basket_textview_promotion_code);
		mTextViewDeliveryDate = (TextView) root.findViewById(R.id.ef_fragment_basket_textview_delivery_date);
		mTextViewFullCost = (TextView) root.findViewById(R.id.ef_fragment_basket_textview_full_cost);
		mImageButtonDate.setOnClickListener(mOnClickListener);
		mImageButtonAddPromotionCode.setOnClickListener(mOnClickListener);
		mImageButtonCostInfo.setOnClickListener(mOnClickListener);

		mCheckBoxSMS = (CheckBox) root.findViewById(R.id.ef_fragment_basket_checkbox_sms);
		mCheckBoxSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changing the SMS choice changes the cost, so the total is recomputed at once.
				mProductDiscountFull.setWantSMS(isChecked);
				mTextViewFullCost.setText(PriceUtils.convertIntToString(mProductDiscountFull.computeFullCost(), true));

				if (isChecked)
					Toast.makeText(getActivity(), R.string.ef_basket_on_check_checked, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void initClearBasket() {
		Prefs mPrefs = new Prefs(getActivity());
		// A fresh object is built from the stored basket, so any discount code applied only in
		// memory is dropped; removing a code relies on this.
		mProductDiscountFull = new ProductDiscountFull(getActivity(), mPrefs.getProductsFromBasket());
		// The new object does not know the checkbox state, so it is copied over here.
		mProductDiscountFull.setWantSMS(mCheckBoxSMS.isChecked());
		// czyscimy stara platnosc
		mPrefs.clearPaymentAndExtras();
		// After the old payment data is cleared, the payment Prefs are seeded with the fresh
		// object's code and delivery product.
		mPrefs.setPaymentDiscountCode(mProductDiscountFull.getDiscountCode());
		mPrefs.setPaymentDeliveryProduct(mProductDiscountFull.getProductDelivery());
		initializeBasketItems();
		mTextViewFullCost.setText(PriceUtils.convertIntToString(mProductDiscountFull.computeFullCost(), true));
		// No code is applied after a reload, so the button goes back to the add icon.
		mImageButtonAddPromotionCode.setImageResource(R.drawable.btn_dodaj);
		mTextViewDeliveryCostOld.setVisibility(View.GONE);
		mTextViewPromotion.setText(mProductDiscountFull.getDiscountCode());
		// A date already chosen survives reloads; only a null date shows "-" and marks both date
		// flags false.
		if (mDate == null) {
			mTextViewDeliveryDate.setText("-");
			mDateIsExist = false;
			mDateIsValid = false;
		}
		initializeDeliveryPrice();
	}

	private void initializeBasketItems() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Removing the old rows first lets this run again after a delete or discount without
		// duplicating rows.
		mLinearLayoutForProducts.removeAllViews();
		// An empty or null list shows a toast and opens ActivityMenu; this fragment is not
		// finished here.
		if (mProductDiscountFull.getProducts() == null || mProductDiscountFull.getProducts().size() == 0) {
			Toast.makeText(getActivity(), "Brak produktów w koszyku", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(getActivity(), ActivityMenu.class);
			startActivity(intent);
		} else {
			for (Product p : mProductDiscountFull.getProducts()) {
				// Inflated with no parent and attached below with addView.
				View viewLayout = inflater.inflate(R.layout.ef_list_item_basket, null);
				final ProgressBar progressBar = (ProgressBar) viewLayout.findViewById(R.id.ef_list_item_basket_progressbar_photo);
				ImageView imageView = (ImageView) viewLayout.findViewById(R.id.ef_list_item_basket_imageview_photo);
				TextView textViewName = (TextView) viewLayout.findViewById(R.id.ef_list_item_basket_textview_name);
				TextView textViewPrice = (TextView) viewLayout.findViewById(R.id.ef_list_item_basket_textview_price);
				TextView textViewPriceOld = (TextView) viewLayout.findViewById(R.id.ef_list_item_basket_textview_price_old);
				textViewPriceOld.setPaintFlags(textViewPriceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				final TextView textViewCreated = (TextView) viewLayout.findViewById(R.id.ef_list_item_basket_textview_created);

				ImageButton imageButton = (ImageButton) viewLayout.findViewById(R.id.ef_list_item_basket_imagebutton_delete);
				imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The basket and payment are not rebuilt under a running task.
						if (mAsyncTaskWorking) {
							Toast.makeText(getActivity(), R.string.upaidapi_please_wait, Toast.LENGTH_SHORT).show();
							return;
						}
						// Walks up from the delete button: its parent holds the created and name
						// views, and the grandparent is the whole row.
						View linearLayout = (View) v.getParent();
						TextView textViewCreatedValue = (TextView) linearLayout.findViewById(R.id.ef_list_item_basket_textview_created);
						TextView textViewProductName = (TextView) linearLayout.findViewById(R.id.ef_list_item_basket_textview_name);
						SimpleLog.d("created " + textViewCreatedValue.getText().toString());
						SimpleLog.d("name " + textViewProductName.getText().toString());
						View viewToRemove = (View) linearLayout.getParent();
						// The created value was written with Long.toString, so it parses back to
						// the same long, which is the key used to find the product in Prefs.
						showRemoveDialog(textViewProductName.getText().toString(), Long.parseLong(textViewCreatedValue.getText().toString()), viewToRemove);
					}
				});

				textViewName.setText(p.getName());
				textViewPrice.setText(p.getPriceEnd(true));
				textViewPriceOld.setText(p.getPriceSelected(true));
				// The basket creation time is kept in the row so the delete handler can identify
				// the product.
				textViewCreated.setText(Long.toString(p.getCreatedBasket()));
				// The crossed-out price is hidden when the selected and end prices are equal; with
				// both at 12000 only one price shows.
				if (p.getPriceSelected() == p.getPriceEnd())
					textViewPriceOld.setVisibility(View.GONE);

				String url = p.getPhotoUrlSmall();
				// Each row's photo loads asynchronously, with its own progress bar.
				DownloadImageTask downloadImageTask = new DownloadImageTask(progressBar, imageView, imageView, url);
				downloadImageTask.execute();
				mLinearLayoutForProducts.addView(viewLayout);
			}
			mTextViewFullCost.setText(PriceUtils.convertIntToString(mProductDiscountFull.computeFullCost(), true));
			// pokazujemy pierwszy element u gory
			mScrollViewMain.pageScroll(View.FOCUS_UP);
		}
	}

	private void initializeDeliveryPrice() {
		Product productDelivery = mProductDiscountFull.getProductDelivery();
		// The end price is always shown; the brutto price appears crossed out only when it differs
		// from it.
		mTextViewDeliveryCost.setText(PriceUtils.convertIntToString(productDelivery.getPriceEnd(), true));
		if (productDelivery.getPriceEnd() != productDelivery.getPriceBrutto()) {
			mTextViewDeliveryCostOld.setVisibility(View.VISIBLE);
			mTextViewDeliveryCostOld.setText(PriceUtils.convertIntToString(productDelivery.getPriceBrutto(), true));
		} else
			mTextViewDeliveryCostOld.setVisibility(View.GONE);
		mTextViewFullCost.setText(PriceUtils.convertIntToString(mProductDiscountFull.computeFullCost(), true));
	}

	private void showRemoveDialog(String name, final long created, final View viewToRemove) {
		// The message is formatted with the product name; a warning is appended when a code
		// exists, because the removal reloads the basket through initClearBasket and drops the
		// code.
		StringBuilder stringBuilder = new StringBuilder(getString(R.string.ef_basket_remove_dialog_message, name));
		// jesli jest kod rabatowy
		if (mProductDiscountFull.isCodeExist())
			stringBuilder.append(getString(R.string.ef_basket_delete_promotion_code));

		final HoloDialog holoDialog = new HoloDialog(HoloDialog.DialogType.TWO_BUTTONS, getActivity());
		holoDialog.setTitle(getString(R.string.ef_basket_remove_dialog_title));
		holoDialog.setMessage(stringBuilder.toString());
		holoDialog.setPositiveButton("Ok", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Prefs prefs = new Prefs(getActivity());
				// The product is found in Prefs by its creation time and deleted there;
				// initClearBasket then rebuilds the screen from Prefs.
				Product productToRemove = prefs.findInBasketProductByCreated(created);
				prefs.deleteProductFromBasket(productToRemove);
				holoDialog.dismiss();
				initClearBasket();
			}
		});
		holoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				holoDialog.dismiss();
			}
		});

		holoDialog.show(getFragmentManager(), "tag");
	}

	// zmienne uzywane przy ustawianiu daty
	private int mSelectedHour = 9;
	private String mSelectedHours = DateEuroflotist.HAPPY_HOURS[0];

	private void showDateDialog() {
		final HoloDialog holoDialog = new HoloDialog(HoloDialog.DialogType.TWO_BUTTONS, getActivity());
		holoDialog.setTitle(getString(R.string.ef_basket_set_date_time_title));
		final DatePicker datePicker = new DatePicker(getActivity());
		// setCalendarViewShown exists only from API 11, so the call is guarded by version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			datePicker.setCalendarViewShown(false);
		if (mDate != null) {
			// DatePicker months start at 0 while DateEuroflotist months start at 1, as the +1
			// below shows; a stored month of 5 becomes picker month 4.
			datePicker.updateDate(mDate.getYear(), mDate.getMonth() - 1, mDate.getDay());
		}
		TextView textView = new TextView(getActivity());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.setMargins(20, 0, 0, 10);
		textView.setText(getString(R.string.ef_basket_set_time));

		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(datePicker);
		linearLayout.addView(textView, linearLayoutParams);
		linearLayout.addView(getSpinnerValues());
		holoDialog.setView(linearLayout);
		holoDialog.setPositiveButton("Ok", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int dayOfMonth = datePicker.getDayOfMonth();
				// Converted back to a 1-based month before building the date.
				int monthOfYear = datePicker.getMonth() + 1;
				int year = datePicker.getYear();
				// createdDate to data utworzona na podstawie tego co wybrano pod koniec dialogu
				int hour = mSelectedHour;
				DateEuroflotist createdDate = new DateEuroflotist(dayOfMonth, monthOfYear, year, hour);
				createdDate.setHours(mSelectedHours);

				// If the date is not later than now, the dialog stays open, mDate is kept and
				// mSelectedHours reverts to mDate's window; otherwise the date is accepted and the
				// dialog closes.
				boolean isForward = createdDate.isNewestThanActualDate(getActivity());
				if (!isForward)
					mSelectedHours = mDate.getHours();
				else {
					mTextViewDeliveryDate.setText(createdDate.getDateEuroflorist());
					mDateIsExist = true;
					mDateIsValid = true;
					mDate = createdDate;
					Toast.makeText(getActivity(), R.string.ef_basket_set_time_info, Toast.LENGTH_LONG).show();
					holoDialog.dismiss();
				}
			}
		});

		holoDialog.show(getActivity().getSupportFragmentManager(), "tag");
	}

	private void showRemovePromotionDialog() {
		final HoloDialog holoDialog = new HoloDialog(HoloDialog.DialogType.TWO_BUTTONS, getActivity());
		holoDialog.setTitle(getString(R.string.ef_basket_remove_promotion_dialog_title));
		holoDialog.setMessage(getString(R.string.ef_basket_remove_promotion_dialog_message));
		holoDialog.setPositiveButton(getString(R.string.upaidapi_delete), new View.OnClickListener() {
			public void onClick(View v) {
				// Removing the code is done by reloading the basket, which yields an object
				// without a code, resets the icon and clears the payment Prefs.
				initClearBasket();
				holoDialog.dismiss();
			}
		});
		holoDialog.show(getFragmentManager(), "tag");
	}

	private void showPromotionDialog() {
		final HoloDialog holoDialog = new HoloDialog(HoloDialog.DialogType.TWO_BUTTONS, getActivity());
		holoDialog.setTitle(getString(R.string.ef_basket_promotion_dialog_title));
		final EditText editText = new EditText(getActivity());
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(editText);
		holoDialog.setView(linearLayout);
		holoDialog.setPositiveButton("Ok", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = editText.getText().toString();
				// Only one trailing space is removed, so "ABC  " becomes "ABC ".
				if (code.endsWith(" "))
					code = code.substring(0, code.length() - 1);
				// An empty code sets an error on the field and leaves the dialog open.
				if (TextUtils.isEmpty(code))
					editText.setError(getString(R.string.ef_basket_promotion_dialog_title));
				else {
					holoDialog.dismiss();
					// The code is stored before the task starts, because doInBackground reads it
					// from mProductDiscountFull.
					mProductDiscountFull.setDiscountCode(code);
					new SendCodeTask().execute();
				}
			}
		});
		holoDialog.show(getActivity().getSupportFragmentManager(), "tag");
	}

	private View getSpinnerValues() {
		Spinner spinner = new Spinner(getActivity());

		ArrayAdapter<String> spinnerData = new ArrayAdapter<String>(getActivity(), R.layout.list_item_spinner, DateEuroflotist.HAPPY_HOURS);
		spinner.setAdapter(spinnerData);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The text before the dash is trimmed and parsed as the hour; an entry shaped like
				// "14-18" would give 14.
				String hours = DateEuroflotist.HAPPY_HOURS[position];
				String[] splittedHours = hours.split("-");
				String firstHour = splittedHours[0].trim();
				mSelectedHour = Integer.parseInt(firstHour);
				mSelectedHours = hours;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Preselects the entry that equals the current window and stops at the first match; if
		// none matches, the spinner keeps its first position.
		for (int i = 0; i < DateEuroflotist.HAPPY_HOURS.length; i++) {
			if (DateEuroflotist.HAPPY_HOURS[i].equals(mSelectedHours)) {
				spinner.setSelection(i);
				break;
			}
		}
		return spinner;
	}

	/**
	 * Obsluga wcisniecia przycisku back. Zamyka aktywnosc, chyba ze trwa zadanie w tle.
	 */
	@Override
	public void onBackClicked() {
		if (mAsyncTaskWorking)
			Toast.makeText(getActivity(), R.string.upaidapi_please_wait_with_dots, Toast.LENGTH_SHORT).show();
		else
			getActivity().finish();
	}

	private void setFirstPossibleDate() {
		// The date's hour window is copied as well, so the date dialog's spinner opens on it.
		DateEuroflotist date = DateEuroflotist.getFirstPossibleDate();
		mTextViewDeliveryDate.setText(date.getDateEuroflorist());
		mDateIsExist = true;
		mDateIsValid = true;
		mDate = date;
		mSelectedHours = date.getHours();
	}

	/**
	 * Wysyla kod promocyjny i pokazuje odpowiedz serwera.
	 */
	private class SendCodeTask extends AsyncTask<Void, Void, RestResponseDiscountFull> {

		@Override
		protected void onPreExecute() {
			// Shows the indeterminate progress in the action bar and blocks other actions until
			// onPostExecute.
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
			mAsyncTaskWorking = true;
		}

		@Override
		protected RestResponseDiscountFull doInBackground(Void... params) {
			RestEngine restEngine = new RestEngine(getActivity());
			// Runs off the main thread and sends the code, the products and the delivery product
			// together.
			return restEngine.sendDiscountFull(new RestDataEurofloristDiscountFull(mProductDiscountFull.getDiscountCode(), mProductDiscountFull.getProducts(),
					mProductDiscountFull.getProductDelivery()));
		}

		@Override
		protected void onPostExecute(RestResponseDiscountFull response) {
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);

			mAsyncTaskWorking = false;
			// Only an HTTP OK response is parsed; initializeResponse must run before getStatus is
			// read.
			if (response.getHttpStatus() == RestResponse.STATUS_HTTP_OK) {
				response.initializeResponse();
				switch (response.getStatus()) {
				case RestResponseDiscountFull.STATUS_OK:
					// The products are replaced with their discounted versions, then the rows,
					// delivery price and total are redrawn, and the button switches to the edit
					// icon.
					mProductDiscountFull.updateProductsAfterDiscount(response.getProducts());
					initializeBasketItems();
					initializeDeliveryPrice();
					mTextViewPromotion.setText(mProductDiscountFull.getDiscountCode());
					mImageButtonAddPromotionCode.setImageResource(R.drawable.btn_edytuj);
					// The MasterCard-only flag is saved in Prefs for the payment step.
					if (response.isMasterCardOnly()) {
						Prefs prefs = new Prefs(getActivity());
						prefs.setPaymentMasterCardPromotion(true);
						Toast.makeText(getActivity(), R.string.ef_basket_promotion_code_added_mc, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(getActivity(), R.string.ef_basket_promotion_code_added, Toast.LENGTH_LONG).show();
					break;
				case RestResponseDiscountFull.STATUS_ERROR_DATE_END:
					// kod nieaktualny
					mProductDiscountFull.setDiscountCode(null);
					Toast.makeText(getActivity(), R.string.ef_basket_code_deprecated, Toast.LENGTH_LONG).show();
					break;
				case RestResponseDiscountFull.STATUS_ERROR_DATE_START:
					// kod jeszcze nie aktywny
					mProductDiscountFull.setDiscountCode(null);
					Toast.makeText(getActivity(), R.string.ef_basket_code_not_activated, Toast.LENGTH_LONG).show();
					break;
				case RestResponseDiscountFull.STATUS_ERROR_MINIMUM_ORDER_PRICE:
					// minimalna kwota zamowienia z odpowiedzi serwera
					mProductDiscountFull.setDiscountCode(null);
					// For this status the server message carries the minimum order amount as an
					// integer string, formatted with PriceUtils.
					Toast.makeText(getActivity(), getString(R.string.ef_basket_min_cost_info, PriceUtils.convertIntToString(Integer.parseInt(response.getMessage()), true)),
							Toast.LENGTH_LONG).show();
					break;
				case RestResponseDiscountFull.STATUS_ERROR_USAGE_COUNT_LEFT:
					// kod uzyty wczesniej
					mProductDiscountFull.setDiscountCode(null);
					Toast.makeText(getActivity(), R.string.ef_basket_code_used_before, Toast.LENGTH_LONG).show();
					break;
				case RestResponseDiscountFull.STATUS_ERROR_PRODUCT_SYMBOL:
					// kod przeznaczony do innego produktu
					mProductDiscountFull.setDiscountCode(null);
					ProductJson productJson = new ProductJson(getActivity());
					productJson.isJsonExist();
					// Here the message is taken as a product id and looked up in the local product
					// JSON to name the product in the toast.
					Product product = productJson.getProductById(response.getMessage());
					if (product != null)
						Toast.makeText(getActivity(), "Wybrany kod jest przeznaczony do produktu " + product.getName(), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getActivity(), "Wybrany kod jest przeznaczony do produktu, którego nie ma w koszyku bądź jest nieaktywny", Toast.LENGTH_SHORT).show();
					break;
				case RestResponseDiscountFull.STATUS_ERROR_FULL_REFUND_ONLY:
					mProductDiscountFull.setDiscountCode(null);
					// The message carries an amount, parsed and formatted the same way as the
					// minimum order case.
					Toast.makeText(getActivity(), getString(R.string.ef_basket_full_refund_info, PriceUtils.convertIntToString(Integer.parseInt(response.getMessage()), true)), Toast.LENGTH_LONG)
							.show();
					break;
				default:
					// bledny kod
					mProductDiscountFull.setDiscountCode(null);
					Toast.makeText(getActivity(), R.string.ef_basket_code_not_found, Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				// Any HTTP status other than OK is reported the same way as an unknown code.
				mProductDiscountFull.setDiscountCode(null);
				Toast.makeText(getActivity(), R.string.ef_basket_code_not_found, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Zapisuje informacje i uruchamia nastepna aktywnosc. Czeka za zapisaniem danych o platnosci.
	 *
	 */
	private class NextActivityTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Context passed in by the caller and used for Prefs and for the next screen's Intent.
		 */
		private Context context;

		public NextActivityTask(Context aContext) {
			context = aContext;
		}

		@Override
		protected void onPreExecute() {
			// Blocks other actions and shows progress on the next button while the data is saved.
			mAsyncTaskWorking = true;
			mButtonNext.showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Prefs prefs = new Prefs(context);
			// The payment product list is cleared before the products are added, so pressing next
			// again does not duplicate them.
			prefs.clearProductsPayment();
			for (Product product : mProductDiscountFull.getProducts())
				prefs.addProductToPayment(product);

			prefs.setPaymentDate(mDate);
			prefs.setPaymentFullCost(mProductDiscountFull.computeFullCost());
			prefs.setPaymentWantSMSCode(mProductDiscountFull.isWantSMS());
			prefs.setPaymentDeliveryProduct(mProductDiscountFull.getProductDelivery());
			// The code is written only when present; when it is absent, the code stored by
			// initClearBasket stays in place.
			if (mProductDiscountFull.isCodeExist())
				prefs.setPaymentDiscountCode(mProductDiscountFull.getDiscountCode());
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			// The flag is cleared before the next activity starts, so this screen responds again
			// when the user returns.
			mAsyncTaskWorking = false;
			mButtonNext.hideProgress();
			Intent intent = new Intent(context, ActivityOther.class);
			// The extra tells ActivityOther to open its PAY_RECEIVER fragment.
			intent.putExtra("selected_fragment", ActivityOther.SelectedFragment.PAY_RECEIVER);
			startActivity(intent);
		}
	}

}
