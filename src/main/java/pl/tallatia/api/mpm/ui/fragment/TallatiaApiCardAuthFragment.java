/*
 * Authorises the card passed in the host activity's intent under "card", using a numeric
 * authorisation code and, when MPIN_ENABLED is set, an mPIN typed twice. startVerify validates the
 * input and launches SoapCardsAuthorizeTask. Most outcomes, success or error, show a toast and
 * start SoapCardsListTask, whose success returns the user through onBackPressed. A bad code
 * instead keeps the user here with the code field cleared. Both listeners share mAsyncTaskWorking
 * and the next button's progress state, and the click and menu handlers check the flag before
 * starting a request.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.prefs.StandardPrefs;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.ui.widget.ProgressButton;
import pl.tallatia.euroflorist.R;
import pl.tallatia.soap.listener.SoapCardsAuthorizeListener;
import pl.tallatia.soap.listener.SoapCardsListListener;
import pl.tallatia.soap.task.SoapCardsAuthorizeTask;
import pl.tallatia.soap.task.SoapCardsListTask;

/**
 * Fragment prezentuje widok karty do autoryzacji
 */
public class TallatiaApiCardAuthFragment extends SherlockFragment {

    /**
     * Flaga do włączenia opcji mPIN
     */
    private static boolean MPIN_ENABLED = true;

    /**
     * Hidden together with the mPIN inputs and checkbox when MPIN_ENABLED is false.
     */
    private TextView mTextViewMpinDesc;

    /**
     * startVerify requires identical text in this field and its confirmation; both start masked.
     */
    private EditText mEditTextMpin;
    private EditText mEditTextMPinAck;
    private EditText mEditTextCode; //kod autoryzacyjny

    /**
     * Checked reveals the text of both mPIN fields; unchecked masks it.
     */
    private CheckBox mCheckboxMpin;

    private ProgressButton mButtonNext;

    /**
     * Flaga określająca czy task jest aktywny
     */
    private boolean mAsyncTaskWorking = false;

    /**
     * Read from the activity intent in onCreateView; its id is sent with every authorisation
     * request.
     */
    private Card mCard;

    /**
     * Przełącza wyświetlanie kodu mPIN
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // PasswordTransformationMethod hides the characters, while
            // HideReturnsTransformationMethod shows them, so unchecked means masked.
            if (!isChecked) {
                mEditTextMpin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mEditTextMPinAck.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            else {
                mEditTextMpin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mEditTextMPinAck.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
    };

    /**
     * Obsługa kliknięcia buttona
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Clicks during a running request are dropped, so a second authorisation cannot be
            // queued.
            if (!mAsyncTaskWorking) {
                if (view == mButtonNext) {
                    startVerify();
                }
            }
        }
    };

    /**
     * Obsluga taska do autoryzacji
     */
    private SoapCardsAuthorizeListener mAuthorizeListener = new SoapCardsAuthorizeListener() {
        @Override
        public void onStatusOk() {
            Toast.makeText(getActivity(), R.string.resp_auth_ok, Toast.LENGTH_SHORT).show();
            // Leaving the screen happens only if the follow-up list request also succeeds.
            startCardList();
        }

        @Override
        public void onStatusNoFreezeMoney() {
            Toast.makeText(getActivity(), R.string.resp_auth_no_freeze_money, Toast.LENGTH_SHORT).show();
            startCardList();
        }

        @Override
        public void onStatusCardNotFound() {
            Toast.makeText(getActivity(), R.string.resp_auth_card_not_found, Toast.LENGTH_SHORT).show();
            startCardList();
        }

        @Override
        public void onStatusCardBlocked() {
            Toast.makeText(getActivity(), R.string.resp_auth_card_blocked, Toast.LENGTH_SHORT).show();
            startCardList();
        }

        @Override
        public void onStatusSessionExpired() {
        }

        @Override
        public void onStatusBadAuthorizationCode() {
            // The only outcome that starts no list refresh; the cleared field lets the user
            // re-enter the code and retry.
            mEditTextCode.setText("");
            Toast.makeText(getActivity(), R.string.resp_auth_bad_auth_code, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusCardAlreadyAuthorized() {
            // Already authorised is treated like success: toast, then refresh and return.
            Toast.makeText(getActivity(), R.string.resp_auth_card_already_authorized, Toast.LENGTH_SHORT).show();
            startCardList();
        }

        @Override
        public void onStatusError() {
            Toast.makeText(getActivity(), R.string.resp_auth_unexpected_error, Toast.LENGTH_SHORT).show();
            startCardList();
        }

        @Override
        public void onUnexpectedError() {
            Toast.makeText(getActivity(), R.string.resp_auth_unexpected_error, Toast.LENGTH_SHORT).show();
            // Unexpected errors also end the flow through the list refresh.
            startCardList();
        }

        @Override
        public void onTaskStart() {

            // Set first so clicks and menu taps arriving during the request are ignored.
            mAsyncTaskWorking = true;
            mButtonNext.showProgress();
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onTaskEnd() {

            // Cleared on every outcome, which is what makes retry after a bad code possible.
            mAsyncTaskWorking = false;
            mButtonNext.hideProgress();
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
        }
    };



    /**
     * Obsluga taska do pobrania listy kart
     */
    private SoapCardsListListener mCardsListListener = new SoapCardsListListener() {

        @Override
        public void onStatusOk(ArrayList<Card> cardArrayList) {
            // The list contents are unused; a successful fetch is the signal to go back.
            backToCardList();
        }

        @Override
        public void onStatusSessionExpired() {

        }

        @Override
        public void onStatusListEmpty() {

        }

        @Override
        public void onUnexpectedError() {

        }

        @Override
        public void onTaskStart() {

            // Keeps the button busy during the follow-up list request as well.
            mAsyncTaskWorking = true;
            mButtonNext.showProgress();
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onTaskEnd() {

            mAsyncTaskWorking = false;
            mButtonNext.hideProgress();
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
        }
    };


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the view to container
        // itself.
        View root = inflater.inflate(R.layout.upaidapi_fragment_card_auth, container, false);
        // Required for this fragment's menu callbacks to be invoked.
        setHasOptionsMenu(true);

        mTextViewMpinDesc = (TextView)root.findViewById(R.id.upaidapi_fragment_cardauth_textview_mpin);
        mEditTextMpin = (EditText)root.findViewById(R.id.upaidapi_fragment_cardauth_edittext_mpin);
        mEditTextMPinAck =  (EditText)root.findViewById(R.id.upaidapi_fragment_cardauth_edittext_mpin_ack);
        mEditTextCode = (EditText)root.findViewById(R.id.upaidapi_fragment_cardauth_edittext_auth_code);

        mButtonNext = (ProgressButton)root.findViewById(R.id.upaidapi_fragment_cardauth_button_next);
        mButtonNext.setOnClickListener(mOnClickListener);

        mCheckboxMpin = (CheckBox)root.findViewById(R.id.upaidapi_fragment_cardauth_checkbox_mpin);
        // The listener fires only on later toggles, not for the checkbox's initial state.
        mCheckboxMpin.setOnCheckedChangeListener(mCheckedChangeListener);

        StandardPrefs prefs = new StandardPrefs(getActivity());
        TextView textViewPhone = (TextView)root.findViewById(R.id.upaidapi_fragment_textview_phone);
        // The stored phone number is shown with a leading plus sign prepended.
        textViewPhone.setText("+" + prefs.getPhone());

        // Masking is applied here explicitly because the checkbox listener has not fired yet.
        mEditTextMpin.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEditTextMPinAck.setTransformationMethod(PasswordTransformationMethod.getInstance());

        /*
         * Pobierz dane karty:
         */
        mCard = getActivity().getIntent().getParcelableExtra("card");


        // With mPIN disabled, these views take no layout space and startVerify sends an empty
        // mPIN.
        if (!MPIN_ENABLED) {
            mTextViewMpinDesc.setVisibility(View.GONE);
            mEditTextMpin.setVisibility(View.GONE);
            mEditTextMPinAck.setVisibility(View.GONE);
            mCheckboxMpin.setVisibility(View.GONE);
        }

        return root;
    }

    /**
     * Wysyła żądanie autoryzacji karty (sterowana
     * poprzez obiekt typu:
     * {@link pl.tallatia.soap.task.SoapCardsAuthorizeTask}
     */
    private void startVerify() {
        String code = mEditTextCode.getText().toString();
        // The empty check is needed because TextUtils.isDigitsOnly returns true for an empty
        // string. For example, "12a" fails the next check, while "0042" passes and is sent as text
        // with its leading zeros kept.
        if (code.equals("")) {
            Toast.makeText(getActivity(), R.string.ef_card_auth_text_amount_in_gr, Toast.LENGTH_SHORT).show();
        }
        else if (!TextUtils.isDigitsOnly(mEditTextCode.getText())) {
            Toast.makeText(getActivity(), R.string.ef_card_auth_text_amount_in_gr, Toast.LENGTH_SHORT).show();
        }
        else {
            // Stays empty when mPIN is disabled, and is sent that way.
            String mPin = "";
            if (MPIN_ENABLED) {
                mPin = mEditTextMpin.getText().toString();
                // Length must be 4 to 8 characters inclusive: 4 and 8 pass, 3 and 9 fail.
                // Characters are not checked for digits here.
                if (mPin.length() >= 4 && mPin.length() <= 8) {
                        String mPinAck = mEditTextMPinAck.getText().toString();
                    // The confirmation is compared only after the length passes, so a too-short
                    // mPIN reports the length problem first.
                    if (!mPin.equals(mPinAck)) {
                        Toast.makeText(getActivity(), "Wpisane mPINy różnią się", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                else {
                    Toast.makeText(getActivity(), "Wpisz 4-cyfrowy kod mPIN", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Needs mCard non-null, so the activity must have been started with a "card" extra.
            SoapCardsAuthorizeTask authorizeTask = new SoapCardsAuthorizeTask(mAuthorizeListener, code, mCard.getCardId(), mPin);
            authorizeTask.execute();
        }
    }

    /**
     * Wraca do poprzedniego widoku
     */
    private void backToCardList() {
        // Goes back through the activity's normal back handling; no result is set.
        getActivity().onBackPressed();
    }

    /**
     * Wysyła zlecenie zażądania listy kart do obiektu typu:
     * {@link SoapCardsListTask}
     */
    private void startCardList() {
        // Each call creates a new task instance; results go to mCardsListListener.
        SoapCardsListTask cardsListTask = new SoapCardsListTask(mCardsListListener);
        cardsListTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the verify and logout items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.upaidapi_menu_verify, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow behaves exactly like the back key.
                super.getActivity().onBackPressed();
                break;

            case R.id.upaidapi_menu_verify:

                // Same guard as the click listener, so the menu action cannot start a second
                // verification.
                if (!mAsyncTaskWorking) {
                    startVerify();
                }
                break;

            case R.id.upaidapi_menu_logout:

                // Kod wyniku oznaczający wylogowanie
                getActivity().setResult(TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT);
                // setResult must come before finish for the caller to receive the custom code.
                getActivity().finish();
                break;
        }

        // The superclass result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }
}
