/*
 * Opens the app's launcher screen under Robolectric as a device start would, waits for its
 * start-up loading, then prints the action bar title, subtitle and every visible text, and saves a
 * PNG of the drawn window. The start test drives the main looper while polling the activity's
 * dataLoaded flag, and printTexts walks the finished view tree.
 */
package com.brinoto.android.weightmeter;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Start command (README): launches the manifest's LAUNCHER activity, prints its title and the
 * texts on screen and writes target/start-screen.png. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Only launcher activities of this package match; get(0) throws when none is found, and
		// with several the first resolved one is started.
		final List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		final String name = found.get(0).activityInfo.name;
		// The intent gets the found class name so the activity sees the same launch intent a
		// home-screen start would give; asSubclass fails at once if the class is not an Activity.
		final Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
				launcher.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
		// let the start tasks (trend subtitle, backup schedule) finish
		for (long end = SystemClock.uptimeMillis() + 5000; SystemClock.uptimeMillis() < end; ) {
			// Idling runs posted main-thread work and the sleep below gives background threads
			// time. The loop leaves early only for a WeightMeterActivity whose dataLoaded is set,
			// so any other launcher activity waits the full five seconds.
			shadowOf(Looper.getMainLooper()).idle();
			if (activity instanceof WeightMeterActivity && ((WeightMeterActivity) activity).dataLoaded) {
				break;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();

		final View decor = activity.getWindow().getDecorView();
		System.out.println("Activity: " + name);
		// The cast assumes the launcher activity is an AppCompatActivity with a support action
		// bar.
		System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
		System.out.println("Subtitle: " + ((AppCompatActivity) activity).getSupportActionBar().getSubtitle());
		printTexts(decor);

		// A decor view that was never laid out reports size 0, and createBitmap rejects a zero
		// size, so 480 × 800 is used instead.
		final int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
		final int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		final File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		assertNotNull(activity);
	}

	/**
	 * Walks depth-first, parents before children. A view that is not VISIBLE ends the walk of its
	 * whole subtree, and only TextViews with non-empty text are printed, buttons included.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("Text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
