/*
 * Collects a card's number, expiry month and year, and holder name, validates them, and sends them
 * with SoapCardsAddTask. After a successful add it starts SoapCardsListTask, and only that task's
 * success closes the host activity with RESULT_OK and the card id as an extra. The next button,
 * the save menu item and three help buttons all lead into the same paths. Both SOAP listeners set
 * mAsyncTaskWorking in onTaskStart and clear it in onTaskEnd. Every entry point checks that flag
 * before starting a request. onCreateView must run first, because the listeners compare against
 * and update the views it looks up.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.util.TallatiaApiCardNumberWatcherFixed;
import pl.tallatia.api.mpm.validate.TallatiaApiValidateCardAdd;
import pl.tallatia.api.prefs.StandardPrefs;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.ui.widget.ProgressButton;
import pl.tallatia.euroflorist.R;
import pl.tallatia.soap.listener.SoapCardsAddListener;
import pl.tallatia.soap.listener.SoapCardsListListener;
import pl.tallatia.soap.task.SoapCardsAddTask;
import pl.tallatia.soap.task.SoapCardsListTask;

/**
 * Fragment realizuje widok do wprowadzania danych karty.
 */
public class TallatiaApiCardAddFragment extends SherlockFragment {

    /**
     * Flaga blokująca wykonywanie tasku.
     */
    private boolean mAsyncTaskWorking;

    /**
     * Input fields bound in onCreateView; addCard reads them fresh on every attempt, so they hold
     * the only copy of what the user typed.
     */
    private EditText mCardNumberEditText;
    private EditText mMonthEditText;
    private EditText mYearEditText;
    private EditText mCardName;

    /**
     * Built by addCard just before the add task starts and read by doBack after the list request
     * succeeds; it stays null until an attempt passes all validation.
     */
    private Card mCard;

    /**
     * Help buttons whose only effect is a hint toast for the matching field.
     */
    private ImageButton mImageButtonCardNumber;
    private ImageButton mImageButtonCardName;
    private ImageButton mImageButtonCardDateExp;

    /**
     * Shows a spinner while either SOAP task runs; both listeners call showProgress and
     * hideProgress in pairs on it.
     */
    private ProgressButton mNextButton;

    /**
     * The request in flight, cancelled in onDestroy so that no callback reaches a screen that has
     * gone.
     */
    private AsyncTask<?, ?, ?> mTask;

    /**
     * Shared by the next button and the three help buttons, which are told apart by reference
     * comparison with the fields set in onCreateView.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // The busy check wraps every branch, so even the hint toasts are suppressed while a
        // request runs.
        @Override
        public void onClick(View v) {
            /*
             * W przypadku gdy asynctask pracuje, nie obsługujemy kliknięcia.
             */
            if (!mAsyncTaskWorking) {
                /*
                 * Dodaj kartę:
                 */
                if (v == mNextButton) {
                    addCard();
                }
                /*
                 * Objaśnienie daty EXP karty:
                 */
                else if (v == mImageButtonCardDateExp) {
                    Toast.makeText(getActivity(), R.string.ef_card_add_insert_date, Toast.LENGTH_SHORT).show();
                }
                /*
                 * Objaśnienie imienia na karcie:
                 */
                else if (v == mImageButtonCardName) {
                    Toast.makeText(getActivity(), R.string.ef_card_add_insert_name, Toast.LENGTH_SHORT).show();
                }
                /*
                 * Objaśnienie numeru karty:
                 */
                else if (v == mImageButtonCardNumber) {
                    Toast.makeText(getActivity(), R.string.ef_card_add_insert_number, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Obsługa listy kart
     */
    private SoapCardsListListener mCardsListListener = new SoapCardsListListener() {
        @Override
        public void onStatusOk(ArrayList<Card> cardArrayList) {
            // The returned list is ignored; reaching this callback is what ends the add flow.
            doBack();
        }

        @Override
        public void onStatusSessionExpired() {
            Toast.makeText(getActivity(), R.string.resp_card_list_session_expired, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusListEmpty() {
            Toast.makeText(getActivity(), R.string.upaidapi_connection_server_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onUnexpectedError() {
            Toast.makeText(getActivity(), R.string.upaidapi_connection_server_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onTaskStart() {
            // The flag is set before any UI change so clicks and menu saves arriving during the
            // request are dropped.
            mAsyncTaskWorking = true;
            mNextButton.showProgress();
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onTaskEnd() {
            // Clearing the flag on every outcome, including the callbacks that do nothing, lets
            // the user retry.
            mAsyncTaskWorking = false;
            mNextButton.hideProgress();
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
        }
    };

    /**
     * Obsługa dodawania kart
     */
    private SoapCardsAddListener mCardsAddListener = new SoapCardsAddListener() {
        @Override
        public void onStatusOk(String cardId) {

            // Success chains a second request: the list task reports to mCardsListListener, whose
            // onStatusOk closes the activity.
            Toast.makeText(getActivity(), R.string.ef_card_add_successfull, Toast.LENGTH_LONG).show();
            SoapCardsListTask cardsListTask = new SoapCardsListTask(mCardsListListener);
            mTask = cardsListTask.execute();
        }

        @Override
        public void onStatusSessionExpired() {
            Toast.makeText(getActivity(), R.string.resp_card_list_session_expired, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusInvalidCardNumber() {

            Toast.makeText(getActivity(), R.string.upaidapi_invalid_card_number, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusCardAlreadyExistsInDatabase() {

            Toast.makeText(getActivity(), R.string.ef_card_add_already_exists_in_database, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onUnexpectedError() {

            Toast.makeText(getActivity(), R.string.upaidapi_connection_server_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onTaskStart() {

            // Same busy handling as the list listener; both tasks drive the same flag, button and
            // activity spinner.
            mAsyncTaskWorking = true;
            mNextButton.showProgress();
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onTaskEnd() {

            mAsyncTaskWorking = false;
            mNextButton.hideProgress();
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View root = inflater.inflate(R.layout.upaidapi_fragment_card_add, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);

        /**
         * Pola danych:
         */
        mCardNumberEditText = (EditText) root.findViewById(pl.tallatia.api.R.id.edt_card_number);
        mMonthEditText = (EditText) root.findViewById(pl.tallatia.api.R.id.edt_month);
        mYearEditText = (EditText) root.findViewById(pl.tallatia.api.R.id.edt_year);
        mCardName = (EditText) root.findViewById(pl.tallatia.api.R.id.edt_card_name);

        /**
         * Watcher do kontroli numeru karty:
         */
        TallatiaApiCardNumberWatcherFixed cardNumberWatcher = new TallatiaApiCardNumberWatcherFixed(mCardNumberEditText);
        // addCard strips invalid characters again with removeAllInvalidChars before validating, so
        // formatting left in the field never reaches the validator or the Card.
        mCardNumberEditText.addTextChangedListener(cardNumberWatcher);

        StandardPrefs prefs = new StandardPrefs(getActivity());
        TextView textViewPhone = (TextView) root.findViewById(R.id.upaidapi_fragment_textview_phone);
        // The stored phone number is displayed with a leading plus sign prepended.
        textViewPhone.setText("+" + prefs.getPhone());

        mNextButton = (ProgressButton) root.findViewById(pl.tallatia.api.R.id.btn_next);
        mNextButton.setOnClickListener(mOnClickListener);

        mImageButtonCardDateExp = (ImageButton)root.findViewById(R.id.upaidapi_fragment_cardadd_imagebutton_date);
        mImageButtonCardName = (ImageButton)root.findViewById(R.id.upaidapi_fragment_cardadd_imagebutton_name);
        mImageButtonCardNumber = (ImageButton)root.findViewById(R.id.upaidapi_fragment_cardadd_imagebutton_number);
        // All three share the click listener, which picks the hint text by which button was
        // clicked.
        mImageButtonCardDateExp.setOnClickListener(mOnClickListener);
        mImageButtonCardName.setOnClickListener(mOnClickListener);
        mImageButtonCardNumber.setOnClickListener(mOnClickListener);

        return root;
    }

    /**
     * Dodaj kartę Dane kartowe podawane są przez użytkownika udostępnione
     * są przez zmienne pola:
     * {@link #mCardNumberEditText}, {@link #mMonthEditText},
     * {@link #mYearEditText}, {@link #mCardName}.
     * Jeżeli wszytkie informacje zostały podane poprawnie to tworzony
     * jest nowy obiekt typu {@link Card} a następnie dodawany jest task:
     * {@link pl.tallatia.soap.task.SoapCardsAddTask} w celu rzeczywistego
     * dodania karty via connection
     */
    private void addCard() {

        String cardNumber = mCardNumberEditText.getText().toString();
        // The cleaned string is both what gets validated and what is stored on the Card.
        cardNumber = TallatiaApiCardNumberWatcherFixed.removeAllInvalidChars(cardNumber);
        if (TallatiaApiValidateCardAdd.isValidCardNumber(cardNumber)) {

            int month;
            int year;

            // The month and year helpers signal bad input by throwing NumberFormatException.
            // Checks run in order (number, then month, then year), and the first failure shows its
            // own toast and returns before any Card is built or task started.
            try {
                month = TallatiaApiValidateCardAdd.getIfIsValidCardMonth(mMonthEditText.getText().toString());
            }
            catch (NumberFormatException e) {

                Toast.makeText(getActivity(), R.string.upaidapi_invalid_month, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                year = TallatiaApiValidateCardAdd.getIfIsValidCardYear(mYearEditText.getText().toString());
            }
            catch (NumberFormatException e) {

                Toast.makeText(getActivity(), R.string.upaidapi_invalid_year, Toast.LENGTH_LONG).show();
                return;
            }

            // A fresh Card replaces any earlier one on each valid attempt, so doBack reports the
            // card from the latest attempt.
            mCard = new Card();

            mCard.setCardNumber(cardNumber);
            mCard.setExpirationDate(month, year);
            mCard.setCardName(mCardName.getText().toString());

            // The result is handled entirely in mCardsAddListener's callbacks; nothing after
            // execute depends on it.
            SoapCardsAddTask addTask = new SoapCardsAddTask(mCardsAddListener, mCard);
            mTask = addTask.execute();
        }
        else {

            Toast.makeText(getActivity(), R.string.upaidapi_invalid_card_number, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Powrót do aktywności
     */
    private void doBack() {

        // Assumes mCard was set by addCard; the caller receives RESULT_OK, with the id read from
        // mCard under the extra key below.
        Activity activity = getActivity();
        Intent intent = new Intent();

        intent.putExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_CARD_ID, mCard.getCardId());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            mTask.cancel(false);
        }
    }

    /**
     * Tworzy menu opcji
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the save and logout items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.upaidapi_menu_cardadd, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow behaves exactly like the back key.
            case android.R.id.home:
                 super.getActivity().onBackPressed();
                 break;

            case R.id.upaidapi_menu_save:

                // Same guard as the click listener, so the menu save cannot start a second add
                // while one is running.
                if (!mAsyncTaskWorking) {
                    addCard();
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
