/*
 * The start command's runner (not the app's code): starts the shop stand-in, launches the app's
 * launcher activity under Robolectric (the app's host here), follows the splash to the home screen
 * and prints what that screen shows. Run it with
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Its static helpers drive the app the same way for the tests.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Lets the main looper run what background tasks post to it, until the condition holds. */
	public static <T> T waitFor(Supplier<T> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.get();
			if ((value != null && !Boolean.FALSE.equals(value)) || System.currentTimeMillis() > end) {
				return value;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return value;
			}
		}
	}

	/** The intent a device's launcher sends: the app's MAIN/LAUNCHER activity. */
	public static Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
		return intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
	}

	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Starts the activity an intent names, through Robolectric's activity life cycle. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A start(Intent intent) {
		try {
			Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
			ActivityController<A> controller = Robolectric.buildActivity(type, intent);
			started.add(controller);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Pauses and destroys every activity started so far, as leaving the app does, so that their
	 * background tasks (the banner rotation) end before the next run.
	 */
	public static void closeAll() {
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished or destroyed by the app itself
			}
		}
		started.clear();
	}

	/** The next activity that an activity asked to start, waiting for it up to timeoutMs. */
	public static Intent nextStarted(Activity from, long timeoutMs) {
		return waitFor(() -> shadowOf(from).getNextStartedActivity(), timeoutMs);
	}

	/** Launches the app from its launcher and follows the splash to the home screen. */
	public static Activity launchToHome() {
		Activity splash = start(launcherIntent());
		Intent next = nextStarted(splash, 20000);
		if (next == null) {
			throw new IllegalStateException("the splash opened no screen");
		}
		return start(next);
	}

	/** The texts of every visible TextView below a view, in layout order. */
	public static List<String> texts(View view) {
		return texts(view, false);
	}

	/** The same, with the texts of collapsed (hidden) parts too when evenHidden. */
	public static List<String> texts(View view, boolean evenHidden) {
		List<String> out = new ArrayList<String>();
		if (!evenHidden && view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i), evenHidden));
			}
		}
		return out;
	}

	/** Looks a view up by the name of its id in the app's resources. */
	public static <V extends View> V view(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		return activity.findViewById(id);
	}

	@Test
	public void run() {
		ShopServer shop = ShopServer.start();
		shop.pointAppAtMe();
		try {
			Activity home = launchToHome();
			waitFor(() -> texts(view(home, "ef_fragment_main_linearlayout_for_grid")).size() > 0, 10000);
			System.out.println("== " + home.getClass().getSimpleName() + ": " + home.getTitle());
			ListView drawer = view(home, "left_drawer");
			System.out.println("drawer:");
			for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
				System.out.println("  " + texts(drawer.getAdapter().getView(i, null, drawer)));
			}
			view(home, "ef_fragment_main_relativelayout_flowers").performClick();
			view(home, "ef_fragment_main_relativelayout_occasions").performClick();
			System.out.println("categories: " + texts(view(home, "ef_fragment_main_linearlayout_for_flowers")));
			System.out.println("occasions: " + texts(view(home, "ef_fragment_main_linearlayout_for_occasions")));
			System.out.println("main products: " + texts(view(home, "ef_fragment_main_linearlayout_for_grid")));
		} finally {
			closeAll();
			shop.stop();
		}
	}
}
