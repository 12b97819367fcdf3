/*
 * Robolectric harness that serves as helpers for AndrBugsTest and, as its own test, launches the
 * app, replays the taps from the taps system property and saves a PNG of the window. launch finds
 * the launcher activity by class name. run advances the main looper's simulated clock. tap sends a
 * single ACTION_DOWN to myview.
 */
package com.peltevik.andrsttdwyp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, with Robolectric as the host: mvn test -Dtest=Start -Dtaps="x,y;x,y".
 * Each tap is a touch at those view coordinates; the screen is then written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/** Starts and resumes the activity that the manifest's launcher intent names. */
	static ActivityController<? extends Activity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Because the class comes from the manifest's launcher intent, launch works for whichever
		// activity that intent names.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume and makes it visible.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
		// At the 50 ms loop, 3 s of idling lets about 60 ticks run before the caller gets the
		// controller.
		run(3);
		return controller;
	}

	/** Runs the main looper, and with it the app's 50 ms loop, for the given seconds. */
	static void run(int seconds) {
		// idleFor advances the looper's clock and runs everything that falls due, so the seconds
		// are simulated, not waited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static void tap(AndrBugs activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, with no ACTION_UP after it, so callers depend on the view
		// acting on the down event.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		activity.myview.dispatchTouchEvent(down);
		down.recycle();
	}

	@Test
	public void start() throws Exception {
		AndrBugs activity = (AndrBugs) launch().get();
		String taps = System.getProperty("taps", "");
		// An empty property splits to [""], which the blank check skips, and so does a trailing
		// ";". For example "10,10;540,900" gives two taps.
		for (String point : taps.split(";")) {
			if (point.isBlank()) continue;
			// A point without a comma throws ArrayIndexOutOfBoundsException on xy[1].
			String[] xy = point.split(",");
			tap(activity, Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
			// Three seconds after each tap let the animation move before the next tap or the
			// capture.
			run(3);
		}
		View screen = activity.getWindow().getDecorView();
		// Drawing the decor view captures the whole window, which needs the native graphics mode
		// set above.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which is the project root under mvn.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath() + "; finishing: " + activity.isFinishing());
	}
}
