package com.prilaro.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.prilaro.note.HTTP.Weitian.WeitianClient;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's tests: the stand-in server, the start from the launcher, waiting for the
 * app's background requests, and a fresh database and fresh singletons for every test (the app
 * keeps them in statics, which live as long as the Robolectric sandbox).
 */
@RunWith(BackendTestRunner.class)
public abstract class AppTestBase {

	/**
	 * The same server instance the runner started, because the runner keeps backend classes out of
	 * the sandbox loader.
	 */
	protected static Backend backend() {
		return BackendTestRunner.backend();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity, lets the splash hand over and returns the screen it opened. */
	protected static Activity startApp() throws Exception {
		Context context = context();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = start(launch);
		// Same one-second handover wait as the start command; a slower splash leaves no next
		// intent and start() then throws.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return start(shadowOf(splash).getNextStartedActivity());
	}

	/** Creates, starts, resumes and shows the activity that the intent names. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component; an implicit one has no component and this
		// throws.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	/** Runs the main looper until the condition holds, while background requests finish. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The ten-second deadline is wall-clock time, not looper time, because requests finish on
		// real background threads.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Looper time lets results posted to the main thread run, and the sleep gives real
			// time to the background threads.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// Runs what was posted after the condition turned true, so callers see a settled screen.
		ShadowLooper.idleMainLooper();
	}

	/** Sends a request through the app's HTTP client, as another phone would, and returns the reply. */
	protected static JSONObject request(Consumer<WeitianClient.ResultHandler> call) throws Exception {
		AtomicReference<Object> reply = new AtomicReference<Object>();
		call.accept(new WeitianClient.ResultHandler() {
			@Override
			public void requestFinish(JSONObject jsonObject) {
				// Only the first answer counts. A null reply keeps reply empty, so the wait then
				// times out.
				reply.compareAndSet(null, jsonObject);
			}

			@Override
			public void requestFail(String errorMsg) {
				// A failure is kept as a string so the wait ends and the check below fails with
				// the message.
				reply.compareAndSet(null, "failed: " + errorMsg);
			}
		});
		waitUntil(() -> reply.get() != null);
		if (!(reply.get() instanceof JSONObject)) {
			throw new AssertionError(reply.get());
		}
		return (JSONObject) reply.get();
	}

	/** Slides a list row right past its switch point, as a finger does. */
	protected static void swipeRight(ListView rows, int position) {
		// The child index is relative to the first visible row, so the row must be on screen or
		// row is null.
		View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
		int[] at = new int[2];
		rows.getLocationOnScreen(at);
		float x = at[0] + 10;
		float y = at[1] + row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// All four events share one down time, so the list sees one gesture that ends 200 px to
		// the right of where it began.
		rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x + 60, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, x + 200, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x + 200, y, 0));
		// One second of looper time lets the cell finish sliding.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * Resets the server first, then releases the ORMLite helper, then clears the singletons so the
	 * next test builds them anew.
	 */
	@After
	public void resetApp() throws Exception {
		backend().reset();
		OpenHelperManager.releaseHelper();
		for (String name : new String[] { "db.Database", "Utilities.AppSettings", "ImageProcess.ResourceUtils",
				"ImageProcess.DefaultImages", "Utilities.ResourceDownloadHelper", "Utilities.DiskLogger" }) {
			// Each named class must declare a static field called mInstance, or this throws and
			// later tests keep the old objects.
			Field field = Class.forName("com.prilaro.note." + name).getDeclaredField("mInstance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}
}
