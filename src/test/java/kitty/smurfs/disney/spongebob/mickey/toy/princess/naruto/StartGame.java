/*
 * Drives the app from its launcher entry to the first screen after it and records what that screen
 * shows; it asserts nothing, so it passes whenever it runs to the end. Device.setUp must come
 * first. The launch activity is polled until it starts another, and the follow-on screen is idled
 * long enough for its downloads before it is measured, drawn and walked for text.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start, not a test: the server stand-in up and the phone set as Device does, the
 * launcher's activity is opened from the launcher intent, and the screen it hands on to is shown
 * until its downloads are done. That screen's visible text is printed and its picture saved as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		Device.setUp();
		Context phone = RuntimeEnvironment.getApplication();
		Intent launcher = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
		Activity launch = open(launcher);
		Intent next = null;
		// Up to 300 rounds of 50 ms, about 15 seconds, for the launch screen to start its
		// successor.
		for (int i = 0; i < 300 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(launch).getNextStartedActivity();
			Thread.sleep(50);
		}
		// If nothing was started, the launch screen itself is the one recorded.
		Activity screen = next == null ? launch : open(next);
		// About 2 seconds more of idling, 40 rounds of 50 ms, for downloads and their UI updates.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		View decor = screen.getWindow().getDecorView();
		int width = phone.getResources().getDisplayMetrics().widthPixels;
		int height = phone.getResources().getDisplayMetrics().heightPixels;
		// Measured and laid out at exactly the display size, so the drawing and the text match a
		// full screen.
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		StringBuilder text = new StringBuilder();
		visibleText(decor, text);
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		File png = new File("target/start-screen.png");
		// The target directory must already exist, or opening the stream throws.
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + screen.getClass().getSimpleName() + " shows:\n" + text + "== screenshot: " + png.getPath());
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	private static void visibleText(View view, StringBuilder text) {
		// A view that is not visible is skipped with its whole subtree. The walk is depth-first
		// with parents before children, and empty TextViews add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
