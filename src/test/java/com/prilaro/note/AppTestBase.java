package com.prilaro.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import backend.Backend;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return start(shadowOf(splash).getNextStartedActivity());
	}

	/** Creates, starts, resumes and shows the activity that the intent names. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	/** Runs the main looper until the condition holds, while background requests finish. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	@After
	public void resetApp() throws Exception {
		backend().reset();
		OpenHelperManager.releaseHelper();
		for (String name : new String[] { "db.Database", "Utilities.AppSettings", "ImageProcess.ResourceUtils",
				"ImageProcess.DefaultImages", "Utilities.ResourceDownloadHelper", "Utilities.DiskLogger" }) {
			Field field = Class.forName("com.prilaro.note." + name).getDeclaredField("mInstance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}
}
