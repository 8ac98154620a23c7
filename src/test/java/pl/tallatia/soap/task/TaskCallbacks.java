package pl.tallatia.soap.task;

import android.os.AsyncTask;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static standin.StartApp.waitFor;

/** Base of the tests that run the library's tasks as a host app does and record their listeners. */
public abstract class TaskCallbacks {

	/** The callbacks the last listener received, in order, and the argument of the last one. */
	protected final List<String> calls = new CopyOnWriteArrayList<String>();
	protected volatile Object arg;

	/** A listener of the given interface that records its callbacks. */
	@SuppressWarnings("unchecked")
	protected <L> L listener(Class<L> type) {
		calls.clear();
		arg = null;
		return (L) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (args != null && args.length > 0) {
				arg = args[0];
			}
			calls.add(method.getName());
			return null;
		});
	}

	/** Runs a task as a host does and idles the main looper until its listener heard the end. */
	protected String run(AsyncTask<Void, ?, ?> task) {
		task.execute();
		waitFor(() -> calls.contains("onTaskEnd"), 20000);
		assertEquals("onTaskStart", calls.get(0));
		return calls.get(calls.size() - 1);
	}
}
