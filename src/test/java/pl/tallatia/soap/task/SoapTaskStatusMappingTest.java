/*
 * Checks which listener callback each SOAP task's onPostExecute calls for server statuses 1 to 10,
 * without running any background work. Every task gets a listener built by recorder, a dynamic
 * proxy that appends each called method name to the shared calls list. assertMapping feeds each
 * status in turn through an anonymous response whose getStatus returns it, and compares calls with
 * onTaskEnd followed by the expected name. Position i of each name table stands for status i + 1.
 */
package pl.tallatia.soap.task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;

import pl.tallatia.api.soap.Card;
import pl.tallatia.api.soap.CardsAddSoapEngineResponse;
import pl.tallatia.api.soap.CardsAuthorizeSoapEngineResponse;
import pl.tallatia.api.soap.CardsFreezeMoneySoapEngineResponse;
import pl.tallatia.api.soap.CardsListSoapEngineResponse;
import pl.tallatia.api.soap.CheckSoapEngineResponse;
import pl.tallatia.api.soap.LoginSoapEngineResponse;
import pl.tallatia.api.soap.RegisterSoapEngineResponse;
import pl.tallatia.soap.data.SoapLoginData;
import pl.tallatia.soap.data.SoapRegisterData;
import pl.tallatia.soap.listener.SoapCardsAddListener;
import pl.tallatia.soap.listener.SoapCardsAuthorizeListener;
import pl.tallatia.soap.listener.SoapCardsFreezeMoneyListener;
import pl.tallatia.soap.listener.SoapCardsListListener;
import pl.tallatia.soap.listener.SoapCheckListener;
import pl.tallatia.soap.listener.SoapLoginListener;
import pl.tallatia.soap.listener.SoapRegisterListener;

import static org.junit.Assert.assertEquals;

/**
 * Which listener callback each server status reaches (statuses 1-10; what no case names is an
 * unexpected error). The screens' messages rest on these.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapTaskStatusMappingTest {

	/**
	 * Expected name for a status that a task has no case for. Using one constant keeps each table
	 * ten entries long, so each name stays aligned with its status.
	 */
	private static final String X = "onUnexpectedError";

	/**
	 * Shared by every recorder and by assertMapping. Recorders are built once per task type and
	 * reused across the ten deliveries, so assertMapping must clear this list before each status.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Test
	public void signInStatuses() {
		SoapCheckListener check = recorder(SoapCheckListener.class);
		// A new task is built for each status and its onPostExecute is called directly on the test
		// thread. The response overrides only getStatus. For example, status 9 must reach
		// onStatusAppDeprecated and status 5 onUnexpectedError.
		assertMapping(s -> new SoapCheckTask(check, "48500100200").onPostExecute(new CheckSoapEngineResponse() {
			public int getStatus() { return s; }
		}), "onStatusUserExists", "onStatusUserNotExists", "onStatusInvalidPartnerId", "onStatusPlatformDenied", X, X, X, X,
				"onStatusAppDeprecated", X);

		SoapLoginListener login = recorder(SoapLoginListener.class);
		// Login has named cases for statuses 1 to 7 and 9. Statuses 8 and 10 fall to
		// onUnexpectedError.
		assertMapping(s -> new SoapLoginTask(login, new SoapLoginData("48500100200", "1")).onPostExecute(new LoginSoapEngineResponse() {
			public int getStatus() { return s; }
		}), "onStatusOk", "onStatusInvalidCode", "onStatusAccountSuspended", "onStatusNoUserWithSuchPhone",
				"onStatusMobileAccesDisabled", "onStatusInvalidPartnerId", "onStatusPlatformDenied", X, "onStatusAppDeprecated", X);

		SoapRegisterListener register = recorder(SoapRegisterListener.class);
		// These values only let the task be built; the status comes solely from the response.
		SoapRegisterData data = new SoapRegisterData("48500100200", "Jan", "Kowalski", "jan@example.com", 2);
		// Registration names a callback for each of statuses 1 to 9; only status 10 is unexpected.
		assertMapping(s -> new SoapRegisterTask(register, data).onPostExecute(new RegisterSoapEngineResponse() {
			public int getStatus() { return s; }
		}), "onStatusOk", "onStatusEmailAlreadyInDb", "onStatusInvalidEmailFormat", "onStatusCardAlreadyInDb",
				"onStatusInvalidCardNumber", "onStatusInvalidPartnerId", "onStatusPlatformDenied", "onStatusRequiredFieldMissing",
				"onStatusPasswordToEasy", X);
	}

	@Test
	public void cardStatuses() {
		SoapCardsListListener list = recorder(SoapCardsListListener.class);
		// The cards list names only statuses 1, 2 and 5.
		assertMapping(s -> new SoapCardsListTask(list).onPostExecute(new CardsListSoapEngineResponse() {
			public int getStatus() { return s; }
		}), "onStatusOk", "onStatusListEmpty", X, X, "onStatusSessionExpired", X, X, X, X, X);

		SoapCardsAddListener add = recorder(SoapCardsAddListener.class);
		assertMapping(s -> new SoapCardsAddTask(add, new Card()).onPostExecute(new CardsAddSoapEngineResponse() {
			public int getStatus() { return s; }
		}), "onStatusOk", "onStatusInvalidCardNumber", "onStatusCardAlreadyExistsInDatabase", X, "onStatusSessionExpired",
				X, X, X, X, X);

		SoapCardsFreezeMoneyListener freeze = recorder(SoapCardsFreezeMoneyListener.class);
		// Names must match the listener's methods exactly as spelled, onStatusSesionExpired
		// included, because the recorder stores method.getName().
		assertMapping(s -> new SoapCardsFreezeMoneyTask(freeze, "1", "123", false).onPostExecute(new CardsFreezeMoneySoapEngineResponse() {
			public int getStatus() { return s; }
		}), "onStatusOk", "onStatusReject", "onStatusInvalidCard", "onStatusCardAlreadyFreezed", "onStatusSesionExpired", X,
				"onStatusError", X, "onStatusCardBlocked", X);

		SoapCardsAuthorizeListener authorize = recorder(SoapCardsAuthorizeListener.class);
		// Status 8 here is onStatusBadAuthorizationCode and status 9 is onStatusCardBlocked.
		assertMapping(s -> new SoapCardsAuthorizeTask(authorize, "123", "1", "").onPostExecute(new CardsAuthorizeSoapEngineResponse() {
			public int getStatus() { return s; }
		}), "onStatusOk", "onStatusNoFreezeMoney", "onStatusCardNotFound", "onStatusCardAlreadyAuthorized",
				"onStatusSessionExpired", X, "onStatusError", "onStatusBadAuthorizationCode", "onStatusCardBlocked", X);
	}

	/** Delivers statuses 1..n; each must end the task and then reach the named callback. */
	private void assertMapping(IntConsumer deliver, String... byStatus) {
		// Status runs from 1 to the table length, so ten names test statuses 1 to 10. Status 0 and
		// anything above 10 are not checked.
		for (int status = 1; status <= byStatus.length; status++) {
			calls.clear();
			deliver.accept(status);
			// Exactly two calls must appear, in this order; any extra or missing callback fails.
			// The message names the failing status.
			assertEquals("status " + status, Arrays.asList("onTaskEnd", byStatus[status - 1]), calls);
		}
	}

	@SuppressWarnings("unchecked")
	private <L> L recorder(Class<L> type) {
		// The handler records only the method name and returns null, which matches void callbacks.
		return (L) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			calls.add(method.getName());
			return null;
		});
	}
}
