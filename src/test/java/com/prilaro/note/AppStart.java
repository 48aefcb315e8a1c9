package com.prilaro.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): runs the app from the manifest's launcher against the stand-in
 * server, lets the splash hand over, prints which activity shows and saves a screenshot of it
 * as target/start.png. Not part of the test suite (its name does not end in Test).
 */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Runs the real launcher, splash and first screen, so any screen change between them shows up
	 * here as a failure to reach the next screen.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry; without one it is null and
		// the next lines throw.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		System.out.println("Started: " + splash.getClass().getName());
		// Advances the main looper one second so the splash's handover runs; if the splash waits
		// longer, next is null below.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		// Robolectric only records started activities, so the next screen is built by hand from
		// the recorded intent.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().visible().get();
		// Lets work posted by the shown screen run before it is drawn.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("Showing: " + shown.getClass().getName());

		View root = shown.getWindow().getDecorView().getRootView();
		// createBitmap throws on a zero width or height, so the root must already be laid out;
		// NATIVE graphics mode gives real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory; the target directory must exist or the stream cannot
		// open.
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
