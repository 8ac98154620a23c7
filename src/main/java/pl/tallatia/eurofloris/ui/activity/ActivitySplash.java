/*
 * A splash screen that hides its action bar, clears the stored basket and payment when the app has
 * been upgraded, and then downloads and caches the product catalog in the background. When the
 * catalog task ends, a short-lived thread waits briefly and then either opens the menu activity or
 * closes the splash after an error toast. Two public AsyncTask subclasses read the pending order
 * from preferences, or a fixed list of order ids, and send it through RestEngine. Their
 * onPostExecute methods only call the superclass.
 */
package pl.tallatia.eurofloris.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.rest.RestEngine;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristOrderStatus;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristOrders;
import pl.tallatia.eurofloris.rest.response.RestResponseOrderStatus;
import pl.tallatia.eurofloris.rest.response.RestResponseOrders;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.ProductJson;
import pl.tallatia.eurofloris.type.UserTemplate;
import pl.tallatia.eurofloris.ui.util.DateEuroflotist;
import pl.tallatia.euroflorist.R;

public class ActivitySplash extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ef_activity_splash);

        // The action bar is configured and then hidden at once, so the splash layout fills the
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().hide();

        SendOrdersTaskTest sendOrdersTask = new SendOrdersTaskTest();
        SendOrdersStatusTaskTest sendOrdersStatusTask = new SendOrdersStatusTaskTest();

        // Check app version code and clear basket and payment if needed
        checkAppVersionCode();

        /**
         * Downloads and caches the product catalog, then opens the menu
         * or closes the splash when that fails
         */
        EurofloristCatalog eurofloristCatalog = new EurofloristCatalog(this);
        eurofloristCatalog.execute();
    }

    /**
     * A stored revision of 0 counts as a first run: the installed versionCode is recorded and
     * nothing is cleared. Later, a higher installed code clears the basket and payment before it
     * is stored. For example, a stored 5 and an installed 6 clear the data and store 6. An equal
     * or lower code leaves the preferences untouched. NameNotFoundException is only printed.
     */
    private void checkAppVersionCode() {

        try {
            Prefs prefs = new Prefs(this);
            int prefsRevision = prefs.getAppRevision();

            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            int installedVersion = pInfo.versionCode;

            if (prefsRevision == 0) {

                prefs.setAppRevision(installedVersion);
            } else {

                if (installedVersion > prefsRevision) {

                    prefs.clearBasketAndPayment();
                    // Now set the updated version to prefs
                    prefs.setAppRevision(installedVersion);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
    }

    /**
     * Runs ProductJson.getJsonAndCache off the UI thread. Its Boolean result decides whether the
     * splash moves on to the menu or closes.
     */
    private class EurofloristCatalog extends AsyncTask<Void, Void, Boolean> {

        private Context context;

        /**
         * @param context used to load and cache the catalog
         */
        public EurofloristCatalog(Context context) {

            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            ProductJson productJson = new ProductJson(context);
            return productJson.getJsonAndCache();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {

                // If we were able to get Json data and cache it, we can start the Menu
                ActivityStarter activityStarter = new ActivityStarter(false);
                activityStarter.start();
            } else {

                // Otherwise show Toast and close the splash
                Toast.makeText(getApplicationContext(), R.string.ef_splash_download_error, Toast.LENGTH_LONG).show();
                ActivityStarter activityStarter = new ActivityStarter(true);
                activityStarter.start();
            }
        }
    }

    /**
     * A plain thread rather than a Handler, so the delay does not block the UI thread. The close
     * flag picks the destination once the sleep ends.
     */
    private class ActivityStarter extends Thread {

        boolean close = false;

        /**
         * @param close whether to finish the splash after the delay instead of opening the menu
         */
        public ActivityStarter(boolean close) {

            this.close = close;
        }

        @Override
        public void run() {

            try {

                // Keeps the splash visible for 1200 ms. Any exception here, including an
                // interruption, is swallowed and the thread carries on to its decision.
                Thread.sleep(1200);
            } catch (Exception e) {
            }

            if (close) {

                // On the failure path the activity finishes without starting anything, so the app
                // leaves the splash after the error toast.
                finish();
            } else {

                Intent intent = new Intent(ActivitySplash.this, ActivityMenu.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Gathers everything needed for an order from Prefs: payment products, the SMS flag,
     * instructions, receiver and sender templates, discount code, delivery product and date. It
     * wraps them in RestDataEurofloristOrders and sends them with RestEngine.sendOrders. The
     * response reaches onPostExecute unchanged.
     */
    public class SendOrdersTaskTest extends AsyncTask<Void, Void, RestResponseOrders> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected RestResponseOrders doInBackground(Void... params) {

            Prefs mPrefs = new Prefs(ActivitySplash.this);

            ArrayList<Product> mPaymentProducts = mPrefs.getProductsFromPayment();
            boolean mPaymentWantSMS = mPrefs.getPaymentWantSMSCode();
            String paymentInstructions = mPrefs.getPaymentInstructions();
            UserTemplate mPaymentUserReceiver = mPrefs.getPaymentUser(UserTemplate.USER_TEMPLATE_TYPE.RECEIVER);
            UserTemplate mPaymentUserSender = mPrefs.getPaymentUser(UserTemplate.USER_TEMPLATE_TYPE.SENDER);
            String paymentDiscountCode = mPrefs.getPaymentDiscountCode();
            Product paymentDeliveryProduct = mPrefs.getPaymentDeliveryProduct();
            DateEuroflotist dateEuroflorist = mPrefs.getPaymentDate();
            // Logs the delivery date as it will be sent. This call dereferences the stored date,
            // so getPaymentDate must not return null here.
            SimpleLog.d(dateEuroflorist.getDateEuroflorist());

            RestDataEurofloristOrders restDataEurofloristOrders = new RestDataEurofloristOrders(
                    ActivitySplash.this, mPaymentProducts, mPaymentUserReceiver, mPaymentUserSender,
                    paymentInstructions, mPaymentWantSMS, paymentDiscountCode, paymentDeliveryProduct, dateEuroflorist);

            RestEngine restEngine = new RestEngine(ActivitySplash.this);

            return restEngine.sendOrders(restDataEurofloristOrders);
        }

        @Override
        protected void onPostExecute(RestResponseOrders responseOrders) {

            super.onPostExecute(responseOrders);
        }
    }

    /**
     * Builds an order-status request for a one-element list holding a fixed order id. It sends the
     * request through RestEngine.sendOrderStatus.
     */
    public class SendOrdersStatusTaskTest extends AsyncTask<Void, Void, RestResponseOrderStatus> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected RestResponseOrderStatus doInBackground(Void... params) {

            ArrayList<String> list = new ArrayList<String>();
            list.add("1392714062");
            RestDataEurofloristOrderStatus restDataOrderStatus = new RestDataEurofloristOrderStatus(list);

            RestEngine restEngine = new RestEngine(ActivitySplash.this);

            return restEngine.sendOrderStatus(restDataOrderStatus);
        }

        @Override
        protected void onPostExecute(RestResponseOrderStatus responseOrders) {

            super.onPostExecute(responseOrders);
        }
    }
}
