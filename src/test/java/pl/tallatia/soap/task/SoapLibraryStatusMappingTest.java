/*
 * Calls each task's onPostExecute directly with an anonymous response that overrides only
 * getStatus, so no server is involved. The listener is a dynamic Proxy that appends each called
 * method's name to the shared calls list. assertMapping delivers each status in turn and expects
 * onTaskEnd followed by exactly one callback. The rows show that 1 is success and 5 is session
 * expiry in all but the shipping task. The numbers in between differ by task, and unnamed numbers
 * fall to onUnexpectedError.
 */
package pl.tallatia.soap.task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.IntConsumer;

import pl.tallatia.api.soap.AcceptPendingTransactionSoapEngineResponse;
import pl.tallatia.api.soap.CancelPendingTransactionSoapEngineResponse;
import pl.tallatia.api.soap.CardsDefaultSoapEngineResponse;
import pl.tallatia.api.soap.CardsEditSoapEngineResponse;
import pl.tallatia.api.soap.CardsRemoveSoapEngineResponse;
import pl.tallatia.api.soap.ChangeLimitSoapEngineResponse;
import pl.tallatia.api.soap.EditProfileSoapEngineResponse;
import pl.tallatia.api.soap.GetPendingTransactionsSoapEngineResponse;
import pl.tallatia.api.soap.ShippingsListSoapEngineResponse;
import pl.tallatia.api.soap.ShowProfileSoapEngineResponse;
import pl.tallatia.api.soap.TransactionsListSoapEngineResponse;
import pl.tallatia.soap.data.SoapEditProfileData;
import pl.tallatia.soap.listener.SoapAcceptPendingTransactionListener;
import pl.tallatia.soap.listener.SoapCancelPendingTransactionListener;
import pl.tallatia.soap.listener.SoapCardsDefaultListener;
import pl.tallatia.soap.listener.SoapCardsEditListener;
import pl.tallatia.soap.listener.SoapCardsRemoveListener;
import pl.tallatia.soap.listener.SoapChangeLimitListener;
import pl.tallatia.soap.listener.SoapEditProfileListener;
import pl.tallatia.soap.listener.SoapGetPendingTransactionsListener;
import pl.tallatia.soap.listener.SoapShippingsListListener;
import pl.tallatia.soap.listener.SoapShowProfileListener;
import pl.tallatia.soap.listener.SoapTransactionsListListener;

import static org.junit.Assert.assertEquals;

/**
 * Which listener callback each server status (0-10) reaches in the card, profile, transaction,
 * pending payment and shipping tasks; what no case names is an unexpected error. Status 0 is an
 * empty list for transactions and pending payments only.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapLibraryStatusMappingTest {

	/**
	 * Short names keep each expected row aligned with its status numbers.
	 */
	private static final String X = "onUnexpectedError";
	private static final String OK = "onStatusOk";
	private static final String SESSION = "onStatusSessionExpired";

	/**
	 * Every recorder proxy writes here, so the list is cleared before each delivery.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Test
	public void cardAndProfileStatuses() {
		SoapCardsEditListener edit = recorder(SoapCardsEditListener.class);
		// The lambda receives the status and builds a response whose getStatus returns it. For
		// example, status 3 here must reach onStatusCardAlreadyExistsInDatabase.
		assertMapping(s -> new SoapCardsEditTask(edit, "1", "", 12, 2039, null).onPostExecute(new CardsEditSoapEngineResponse() {
			public int getStatus() { return s; }
		}), X, OK, "onStatusInvalidCardNumber", "onStatusCardAlreadyExistsInDatabase", "onStatusCannotEditCard", SESSION, X, X, X, X, X);

		SoapCardsRemoveListener remove = recorder(SoapCardsRemoveListener.class);
		assertMapping(s -> new SoapCardsRemoveTask(remove, "1").onPostExecute(new CardsRemoveSoapEngineResponse() {
			public int getStatus() { return s; }
		}), X, OK, "onStatusCannotDeleteCard", X, X, SESSION, X, X, X, X, X);

		SoapCardsDefaultListener byDefault = recorder(SoapCardsDefaultListener.class);
		assertMapping(s -> new SoapCardsDefaultTask(byDefault, "1").onPostExecute(new CardsDefaultSoapEngineResponse() {
			public int getStatus() { return s; }
		}), X, OK, "onStatusCannotSetAsDefault", X, X, SESSION, X, X, X, X, X);

		SoapShowProfileListener show = recorder(SoapShowProfileListener.class);
		assertMapping(s -> new SoapShowProfileTask(show).onPostExecute(new ShowProfileSoapEngineResponse() {
			public int getStatus() { return s; }
		}), X, OK, "onStatusCouldNotGetData", X, X, SESSION, X, X, X, X, X);

		SoapEditProfileListener editProfile = recorder(SoapEditProfileListener.class);
		SoapEditProfileData data = new SoapEditProfileData("48500100200", "jan@example.com", "Jan", "Kowalski", "", "", "");
		assertMapping(s -> new SoapEditProfileTask(editProfile, data).onPostExecute(new EditProfileSoapEngineResponse() {
			public int getStatus() { return s; }
		}), X, OK, "onStatusPhoneAlreadyInDb", "onStatusInvalidPhoneFormat", X, SESSION, "onStatusEmailAlreadyInDb",
				"onStatusInvalidEmailFormat", "onStatusNoDataToEdit", X, X);

		SoapChangeLimitListener limit = recorder(SoapChangeLimitListener.class);
		assertMapping(s -> new SoapChangeLimitTask(limit, 20000).onPostExecute(new ChangeLimitSoapEngineResponse() {
			public int getStatus() { return s; }
		}), X, OK, "onStatusCannotChangeLimit", X, X, SESSION, X, X, X, X, X);
	}

	@Test
	public void transactionPendingAndShippingStatuses() {
		SoapTransactionsListListener transactions = recorder(SoapTransactionsListListener.class);
		assertMapping(s -> new SoapTransactionsListTask(transactions, null, 0, 10).onPostExecute(new TransactionsListSoapEngineResponse() {
			// Status 0 means an empty list only for this task and the pending one below; every
			// other task treats 0 as unexpected.
			public int getStatus() { return s; }
		}), "onStatusListEmpty", OK, X, X, X, SESSION, X, X, X, X, X);

		SoapGetPendingTransactionsListener pending = recorder(SoapGetPendingTransactionsListener.class);
		assertMapping(s -> new SoapGetPendingTransactionsTask(pending).onPostExecute(new GetPendingTransactionsSoapEngineResponse() {
			public int getStatus() { return s; }
		}), "onStatusNoPendingTransactions", OK, X, X, X, SESSION, X, X, X, X, X);

		SoapAcceptPendingTransactionListener accept = recorder(SoapAcceptPendingTransactionListener.class);
		assertMapping(s -> new SoapAcceptPendingTransactionTask(accept, "9", "123", null, null).onPostExecute(new AcceptPendingTransactionSoapEngineResponse() {
			public int getStatus() { return s; }
		}), X, OK, "onStatusPaymentRefused", "onStatusCardError", "onStatusCancelPaymentWWW", SESSION,
				"onStatusCardNotAuthorized", "onStatusNoPayment", "onStatusUserDailyLimitReach", X, X);

		SoapCancelPendingTransactionListener cancel = recorder(SoapCancelPendingTransactionListener.class);
		assertMapping(s -> new SoapCancelPendingTransactionTask(cancel, "9").onPostExecute(new CancelPendingTransactionSoapEngineResponse() {
			public int getStatus() { return s; }
		}), X, OK, "onStatusError", "onStatusCannotCancelPayment", X, SESSION, X, X, X, X, X);

		SoapShippingsListListener shippings = recorder(SoapShippingsListListener.class);
		assertMapping(s -> new SoapShippingsListTask(shippings).onPostExecute(new ShippingsListSoapEngineResponse() {
			// For shipping addresses, 5 means the user was not found rather than an expired
			// session.
			public int getStatus() { return s; }
		}), X, OK, "onStatusError", X, X, "onStatusUserNotFound", X, X, X, X, X);
	}

	@Test
	public void aTaskCancelledWhileRunningOnlyEnds() {
		SoapChangeLimitListener limit = recorder(SoapChangeLimitListener.class);
		SoapChangeLimitTask task = new SoapChangeLimitTask(limit, 20000);
		// Clearing after onPreExecute and cancelTask drops whatever those steps recorded. The
		// delivered status 1 then reaches only onTaskEnd, and onStatusOk is not called.
		task.onPreExecute();
		task.cancelTask();
		calls.clear();
		task.onPostExecute(new ChangeLimitSoapEngineResponse() {
			public int getStatus() { return 1; }
		});
		assertEquals(Collections.singletonList("onTaskEnd"), calls);
	}

	/** Delivers statuses 0..n-1; each must end the task and then reach the named callback. */
	private void assertMapping(IntConsumer deliver, String... byStatus) {
		// Eleven names are passed in each call, so statuses 0 to 10 are delivered.
		for (int status = 0; status < byStatus.length; status++) {
			calls.clear();
			deliver.accept(status);
			// The message names the status, so a failure shows which number went to the wrong
			// callback.
			assertEquals("status " + status, Arrays.asList("onTaskEnd", byStatus[status]), calls);
		}
	}

	@SuppressWarnings("unchecked")
	private <L> L recorder(Class<L> type) {
		// Returning null suits void callbacks; a listener method returning a primitive would throw
		// NullPointerException when called.
		return (L) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			calls.add(method.getName());
			return null;
		});
	}
}
