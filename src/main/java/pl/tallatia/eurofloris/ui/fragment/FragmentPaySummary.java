/*
 * Shows an order summary read from Prefs: product count and subtotal, delivery, optional SMS fee,
 * the discounted total, and the receiver and sender. On Next, SendOrdersTask sends the order to
 * the REST backend. On HTTP OK it records the order locally and opens the payment flow through
 * TallatiaApiPayment. The values loaded in initializeViewData stay in fields and are reused for
 * the request and for every payment attempt, because startPayment wipes the stored basket and
 * payment first. onActivityResult closes the loop: success clears Prefs and thanks the user, while
 * a cancel offers to drop the order or retry payment with the same order string.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.util.TallatiaApiPaymentInterface;
import pl.tallatia.api.ui.widget.ProgressButton;
import pl.tallatia.api.util.HoloDialog;
import pl.tallatia.api.util.PriceUtils;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.rest.RestEngine;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristOrders;
import pl.tallatia.eurofloris.rest.response.RestResponse;
import pl.tallatia.eurofloris.rest.response.RestResponseOrders;
import pl.tallatia.eurofloris.type.Order;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.ProductDiscount;
import pl.tallatia.eurofloris.type.ProductUtil;
import pl.tallatia.eurofloris.type.UserTemplate;
import pl.tallatia.eurofloris.ui.activity.ActivityMenu;
import pl.tallatia.eurofloris.ui.util.DateEuroflotist;
import pl.tallatia.eurofloris.ui.util.OnBackClickedListener;
import pl.tallatia.euroflorist.R;

public class FragmentPaySummary extends FragmentBase implements OnBackClickedListener {

    /**
     * Passed with the payment intent; onActivityResult reacts to the result code alone and never
     * compares this value.
     */
    private static final int REQUEST_CODE_ORDER = 3000;
    private TextView mTextViewCount;
    private TextView mTextViewPrice;
    private TextView mTextViewDeliveryCost;
    private TextView mTextViewSmsCost;
    private LinearLayout mLinearLayoutForSmsCost;
    private View mViewForSmsCost;
    private TextView mTextViewSummaryCost;
    TextView mTextViewReceiverData;
    TextView mTextViewSenderData;
    private ProgressButton mButtonNext;
    /**
     * True from onPreExecute until onPostExecute of SendOrdersTask, so repeated taps on Next
     * during the request start no second task.
     */
    private boolean mAsyncTaskWorking = false;
    private DateEuroflotist mPaymentDateEuroflotist;
    private int mPaymentFullCostWithSMS;
    private int mPaymentDeliveryCost;
    private int mPaymentFullCostWithoutSMS;
    private ArrayList<Product> mPaymentProducts;
    private int mPaymentProductCount = 0;
    private UserTemplate mPaymentUserReceiver;
    private UserTemplate mPaymentUserSender;
    private boolean mPaymentWantSMS;
    /**
     * Order string returned by the backend on HTTP OK. It stays empty until then, and is passed to
     * the payment intent and formatted into both result dialogs.
     */
    private String mOrder = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ef_fragment_paysummary, container, false);
        mTextViewCount = (TextView) root.findViewById(R.id.ef_fragment_paysummary_textview_count);
        mTextViewPrice = (TextView) root.findViewById(R.id.ef_fragment_paysummary_textview_price);
        mTextViewDeliveryCost = (TextView) root.findViewById(R.id.ef_fragment_paysummary_textview_delivery);
        mTextViewSmsCost = (TextView) root.findViewById(R.id.ef_fragment_paysummary_textview_sms);
        mLinearLayoutForSmsCost = (LinearLayout) root.findViewById(R.id.ef_fragment_paysummary_linearlayout_for_sms);
        mViewForSmsCost = root.findViewById(R.id.ef_fragment_paysummary_view_for_sms);
        mTextViewSummaryCost = (TextView) root.findViewById(R.id.ef_fragment_paysummary_textview_price_summary);
        mTextViewReceiverData = (TextView) root.findViewById(R.id.ef_fragment_paysummary_textview_receiver);
        mTextViewSenderData = (TextView) root.findViewById(R.id.ef_fragment_paysummary_textview_sender);
        mButtonNext = (ProgressButton) root.findViewById(R.id.ef_fragment_paysummary_buttton_next);
        mButtonNext.setOnClickListener(mOnClickListener);
        initializeOtherBackListener(this);
        initializeViewData();
        return root;
    }

    /**
     * Loads everything the summary and the later request need from Prefs into views and fields; it
     * must run before Next is pressed, since SendOrdersTask and startPayment read these fields.
     */
    private void initializeViewData() {
        Prefs prefs = new Prefs(getActivity());
        mPaymentWantSMS = prefs.getPaymentWantSMSCode();
        // Without an SMS code both the SMS price row and its separator view are hidden, though the
        // price text below is still filled in.
        if (!mPaymentWantSMS) {
            mLinearLayoutForSmsCost.setVisibility(View.GONE);
            mViewForSmsCost.setVisibility(View.GONE);
        }
        mTextViewSmsCost.setText(PriceUtils.convertIntToString(ProductUtil.getSMSProduct().getPriceBrutto(), true));
        ProductDiscount productDiscount = new ProductDiscount(getActivity(), prefs.getProductsFromPayment(), prefs.getPaymentDeliveryProduct());
        productDiscount.setWantSMS(mPaymentWantSMS);
        // The total from ProductDiscount covers the stored products and delivery, plus the SMS fee
        // when wanted. This one figure is shown as the summary, saved with the Order and charged
        // in startPayment.
        mPaymentFullCostWithSMS = productDiscount.computeFullCost();
        mTextViewSummaryCost.setText(PriceUtils.convertIntToString(mPaymentFullCostWithSMS, true));
        mPaymentDeliveryCost = prefs.getPaymentDeliveryProduct().getPriceEnd();
        mTextViewDeliveryCost.setText(PriceUtils.convertIntToString(mPaymentDeliveryCost, true));
        mPaymentProducts = prefs.getProductsFromPayment();
        mPaymentProductCount = mPaymentProducts.size();
        mTextViewCount.setText(String.valueOf(mPaymentProductCount));
        // A plain sum of each product's end price, kept apart from the discounted total. For
        // example, products at 1500 and 2500 give 4000, which PriceUtils formats for display.
        int fullCost = 0;
        for (Product product : mPaymentProducts) {
            fullCost += product.getPriceEnd();
        }
        mTextViewPrice.setText(PriceUtils.convertIntToString(fullCost, true));
        mPaymentUserReceiver = prefs.getPaymentUser(UserTemplate.USER_TEMPLATE_TYPE.RECEIVER);
        mPaymentUserSender = prefs.getPaymentUser(UserTemplate.USER_TEMPLATE_TYPE.SENDER);
        mTextViewReceiverData.setText(getUserData(mPaymentUserReceiver));
        mTextViewSenderData.setText(getUserData(mPaymentUserSender));
        // Kept for the local Order record; the request itself rereads the date from Prefs in
        // doInBackground.
        mPaymentDateEuroflotist = prefs.getPaymentDate();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code leaves the screen
        // as it is, with no dialog.
        if (resultCode == Activity.RESULT_OK) {
            clearBasketAndPayment();
            showThanksDialog();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            showRemoveDeliveryDialog();
        }
    }

    private void clearBasketAndPayment() {
        Prefs prefs = new Prefs(getActivity());
        prefs.clearBasketAndPayment();
    }

    /**
     * Clears the stored basket and payment before opening the payment screen, so later reads of
     * Prefs no longer see them, except the MasterCard flag, which the payment screen still asks
     * about through mApiPaymentInterface. Fields already loaded in this fragment keep their values.
     */
    private void startPayment() {
        int partnerId = 76;
        String partnerName ="Euroflorist";
        String merchantName = "Euroflorist";
        boolean masterCardPromotion = new Prefs(getActivity()).getPaymentMasterCardPromotion();
        clearBasketAndPayment();
        new Prefs(getActivity()).setPaymentMasterCardPromotion(masterCardPromotion);
        // The interface lets the payment library ask this fragment whether a Visa choice is
        // allowed.
        TallatiaApiPayment tallatiaApiPayment = new TallatiaApiPayment(getActivity().getApplicationContext(), false, partnerId, partnerName, merchantName, mApiPaymentInterface);
        // The amount charged is the SMS-inclusive total from initializeViewData. It is read from
        // the field because Prefs were just cleared.
        startActivityForResult(tallatiaApiPayment.getInitializePaymentIntent(mOrder, mPaymentFullCostWithSMS), REQUEST_CODE_ORDER);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mAsyncTaskWorking) {
                if (v == mButtonNext) {
                    SendOrdersTask sendOrdersTask = new SendOrdersTask();
                    sendOrdersTask.execute();
                }
            }

        }
    };

    /**
     * Sends the order off the UI thread. onPreExecute and onPostExecute run on the UI thread and
     * toggle the busy flag and the button's progress around the call.
     */
    public class SendOrdersTask extends AsyncTask<Void, Void, RestResponseOrders> {
        @Override
        protected void onPreExecute() {
            mAsyncTaskWorking = true;
            mButtonNext.showProgress();
        }

        @Override
        protected RestResponseOrders doInBackground(Void... voids) {
            Prefs prefs = new Prefs(getActivity());
            // Products, users and the SMS choice come from fields loaded at startup; instructions,
            // discount code, delivery product and date are read from Prefs at send time.
            RestDataEurofloristOrders restData = new RestDataEurofloristOrders(getActivity(), mPaymentProducts,
                    mPaymentUserReceiver, mPaymentUserSender, prefs.getPaymentInstructions(),
                    mPaymentWantSMS, prefs.getPaymentDiscountCode(), prefs.getPaymentDeliveryProduct(),
                    prefs.getPaymentDate());
            RestEngine restEngine = new RestEngine(getActivity());
            return restEngine.sendOrders(restData);
        }

        @Override
        protected void onPostExecute(RestResponseOrders restResponseOrders) {
            mButtonNext.hideProgress();
            mAsyncTaskWorking = false;
            // Any other status only shows a toast. The basket stays in Prefs, so Next can be
            // pressed again.
            if (restResponseOrders.getHttpStatus() == RestResponse.STATUS_HTTP_OK) {
                Prefs prefs = new Prefs(getActivity());
                // The order is recorded with addOrder before payment starts, and nothing here
                // removes it if payment is later cancelled.
                prefs.addOrder(new Order(restResponseOrders.getHttpContent(), mPaymentUserReceiver.getFirstname(),
                        mPaymentUserReceiver.getLastname(), mPaymentFullCostWithSMS, mPaymentDateEuroflotist));
                mOrder = restResponseOrders.getHttpContent();
                startPayment();
            }
            else {
                Toast.makeText(getActivity(), R.string.ef_pay_summary_order_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Callback handed to TallatiaApiPayment. When Visa is picked, it shows a toast and returns
     * false if the MasterCard promotion flag is set, and returns true otherwise.
     */
    public TallatiaApiPaymentInterface mApiPaymentInterface = new TallatiaApiPaymentInterface() {

        @Override
        public boolean onVisaPaySelected(Context context) {
            boolean result = true;
            Prefs prefs = new Prefs(context);
            if (prefs.getPaymentMasterCardPromotion()) {
                Toast.makeText(context, R.string.ef_paysummary_payment_using_visa, Toast.LENGTH_LONG).show();
                result = false;
            }
            return result;
        }
    };

    /**
     * Builds four lines. For example, first name A, last name B, address X 1, postcode 00-001,
     * city C and phone 123 give "A B", "X 1", "00-001 C" and "tel: 123". A null template throws
     * NullPointerException.
     */
    private String getUserData(UserTemplate userTemplate) {
        return userTemplate.getFirstname() + " " + userTemplate.getLastname() + "\n" + userTemplate.getAddress() + "\n" + userTemplate.getPostcode() + " " + userTemplate.getCity() + "\n" + "tel: " + userTemplate.getPhone();
    }

    @Override
    public void onBackClicked() {
        // Back closes the whole hosting activity rather than returning to the sender form.
        getActivity().finish();
    }

    /**
     * Shown when payment is cancelled. Yes clears Prefs again, which also drops the MasterCard
     * flag that startPayment put back, and returns to the menu. No or cancelling the dialog
     * retries startPayment with the same mOrder and total.
     */
    private void showRemoveDeliveryDialog() {
        final HoloDialog dialog = new HoloDialog(HoloDialog.DialogType.TWO_BUTTONS, getActivity());
        dialog.setTitle(getString(R.string.ef_pay_summary_dialog_remove_title));
        dialog.setMessage(getString(R.string.ef_pay_summary_dialog_remove_message, mOrder));
        dialog.setPositiveButton("Tak", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearBasketAndPayment();
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), ActivityMenu.class);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("Nie", new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                startPayment();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                dialog.dismiss();
                startPayment();
            }
        });
        dialog.show(getFragmentManager(), "tag");
    }

    /**
     * Reached only after RESULT_OK, once the basket is already cleared; OK and cancel both open
     * ActivityMenu.
     */
    private void showThanksDialog() {
        final HoloDialog dialog = new HoloDialog(HoloDialog.DialogType.ONE_BUTTON, getActivity());
        dialog.setTitle(getString(R.string.ef_pay_summary_dialog_thanks_title));
        dialog.setMessage(getString(R.string.ef_pay_summary_dialog_thanks_message, mOrder));
        dialog.setPositiveButton("OK", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), ActivityMenu.class);
                startActivity(intent);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), ActivityMenu.class);
                startActivity(intent);
            }
        });
        dialog.show(getFragmentManager(), "tag");
    }
}
