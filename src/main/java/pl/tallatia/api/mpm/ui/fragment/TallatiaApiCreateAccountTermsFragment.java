/*
 * Shows the terms page in a WebView and, once the user accepts, sends the registration gathered on
 * the previous screen through SoapRegisterTask. startRegister rebuilds the data from the hosting
 * activity's intent extras and hands it to the task along with mRegisterListener. The listener's
 * callbacks toggle mAsyncTaskWorking and the progress indicators and react to each status. A
 * successful status opens the summary screen under request code 1005, whose result closes this
 * screen, passing RESULT_OK back when the summary returned it. Statuses caused by the entered data
 * close this screen so the user returns to the form.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import pl.tallatia.api.mpm.ui.activity.TallatiaApiCreateAccountActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCreateAccountSummaryActivity;
import pl.tallatia.api.ui.widget.ProgressButton;
import pl.tallatia.euroflorist.R;
import pl.tallatia.soap.data.SoapRegisterData;
import pl.tallatia.soap.listener.SoapRegisterListener;
import pl.tallatia.soap.task.SoapRegisterTask;

public class TallatiaApiCreateAccountTermsFragment extends SherlockFragment {

    private static final String TAG = TallatiaApiCreateAccountActivity.class
            .getSimpleName();

    private static final String TERMS = "https://payments.example/files/regulamin_html.html";

    /**
     * Set by onTaskStart and cleared by onTaskEnd; while it is set, both buttons and the Next menu
     * item are ignored.
     */
    private boolean mAsyncTaskWorking;

    private ProgressButton mNextButton;
    private Button mCancelButton;

    /**
     * Holds the terms and the buttons; kept invisible until the page has finished loading.
     */
    private LinearLayout mLayout;
    private ProgressBar mTermsProgress;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            // The check covers both buttons, so Cancel also does nothing while a registration is
            // running.
            if (!mAsyncTaskWorking) {
                if (v == mNextButton) {

                    startRegister();

                } else if (v == mCancelButton) {

                    // Finishing without setting a result gives the form screen RESULT_CANCELED, so
                    // the form stays open.
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Callbacks for SoapRegisterTask: onTaskStart and onTaskEnd manage the busy state, and each
     * status callback shows its own message.
     */
    private SoapRegisterListener mRegisterListener = new SoapRegisterListener() {

        @Override
        public void onUnexpectedError() {
            Toast.makeText(getActivity(), R.string.resp_auth_unexpected_error,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusOk() {
            // Uses request code 1005 so that onActivityResult closes this screen when the summary
            // returns.
            startActivityForResult(new Intent(getActivity(),
                    TallatiaApiCreateAccountSummaryActivity.class),
                    1005);
        }

        @Override
        public void onTaskStart() {
            mAsyncTaskWorking = true;
            mNextButton.showProgress();
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
                    true);
        }

        @Override
        public void onTaskEnd() {

            // Clearing the flag lets Next and Cancel work again.
            mAsyncTaskWorking = false;
            mNextButton.hideProgress();
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
                    false);
        }

        @Override
        public void onStatusRequiredFieldMissing() {
            Toast.makeText(getActivity(),
                    R.string.resp_register_required_field_missing,
                    Toast.LENGTH_LONG).show();
            // Data errors close this screen so the form can be corrected; the form gets no
            // RESULT_OK and stays open.
            backForFixData();
        }

        @Override
        public void onStatusInvalidEmailFormat() {
            Toast.makeText(getActivity(),
                    R.string.resp_register_invalid_email_format,
                    Toast.LENGTH_LONG).show();
            backForFixData();
        }

        @Override
        public void onStatusEmailAlreadyInDb() {
            Toast.makeText(getActivity(),
                    R.string.resp_register_email_already_in_db,
                    Toast.LENGTH_LONG).show();
            backForFixData();
        }

        // This and the remaining statuses only show a message and keep the user on the terms
        // screen, where Next can be tried again.
        @Override
        public void onStatusPlatformDenied() {
            Toast.makeText(getActivity(),
                    R.string.resp_register_platform_denied, Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void onStatusPasswordToEasy() {
            Toast.makeText(getActivity(),
                    R.string.resp_register_password_to_easy, Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void onStatusInvalidPartnerId() {
            Toast.makeText(getActivity(),
                    R.string.resp_register_invalid_partner_id,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusInvalidCardNumber() {
            Toast.makeText(getActivity(),
                    R.string.resp_register_invalid_card_number,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusCardAlreadyInDb() {
            Toast.makeText(getActivity(),
                    R.string.resp_register_card_already_in_db,
                    Toast.LENGTH_LONG).show();
        }

        // Finishes the hosting activity without a result, which returns the user to the form
        // screen.
        private void backForFixData() {
            getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Needed so that onCreateOptionsMenu is called and the Next menu item appears.
        setHasOptionsMenu(true);

        View view = inflater.inflate(
                R.layout.upaidapi_fragment_create_account_terms, container,
                false);

        mTermsProgress = (ProgressBar) view
                .findViewById(pl.tallatia.api.R.id.progress_terms);

        mLayout = (LinearLayout) view.findViewById(pl.tallatia.api.R.id.layout_terms);
        // Hidden so the buttons cannot be used before the terms are shown; onPageFinished reveals
        // it.
        mLayout.setVisibility(View.INVISIBLE);

        WebView termWebView = (WebView) view
                .findViewById(pl.tallatia.api.R.id.wv_terms);
        termWebView.loadUrl(TERMS.replace("https://payments.example", System.getProperty("payments.example", "https://payments.example")));
        termWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Replaces the spinner with the content once the page has loaded.
                mTermsProgress.setVisibility(View.GONE);
                mLayout.setVisibility(View.VISIBLE);
            }
        });

        mCancelButton = (Button) view.findViewById(pl.tallatia.api.R.id.btn_cancel);
        mCancelButton.setOnClickListener(mOnClickListener);

        mNextButton = (ProgressButton) view.findViewById(pl.tallatia.api.R.id.btn_next);
        mNextButton.setOnClickListener(mOnClickListener);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1005:

                // The summary's RESULT_OK is passed on; otherwise the default canceled result goes
                // back to the form.
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                // Closes this screen whatever the summary returned, so the terms step is not shown
                // again after the summary.
                getActivity().finish();

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Reads the extras set by the form screen. A missing string extra is null and goes into the
     * request unchanged, and a missing accept_mailing defaults to false.
     */
    private void startRegister() {

        Intent intent = getActivity().getIntent();

        String email = intent.getStringExtra("email");
        String phone = intent.getStringExtra("phone");
        String name = intent.getStringExtra("name");
        String surname = intent.getStringExtra("surname");
        boolean acceptMailing = intent.getBooleanExtra("accept_mailing", false);

        // Example: a ticked mailing box gives 1 and an unticked one gives 2, so the flag is never
        // 0.
        int mailingFlag = acceptMailing ? 1 : 2;

        SoapRegisterData data = new SoapRegisterData(phone, name, surname, email, mailingFlag);

        // A new task is built on each call; the busy flag set in onTaskStart is what keeps
        // repeated taps from starting parallel registrations.
        SoapRegisterTask task = new SoapRegisterTask(mRegisterListener, data);
        task.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.upaidapi_menu_register_terms, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                super.getActivity().onBackPressed();
                break;
            case R.id.upaidapi_menu_next:
                // Same check as the Next button, so the menu item cannot start a second
                // registration while one is running.
                if (!mAsyncTaskWorking) {
                    startRegister();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
