/*
 * Shared setup for the Robolectric tests: setUp prepares the server, the SD card and a platform
 * flag before any activity is built, and waitFor drives the main looper while background threads
 * finish.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stub.PuzzleServer;

/**
 * The phone around the game in the tests: the server stand-in up, an SD card mounted with free
 * space, and the platform flag that lets ActivityGroup host activities under Robolectric.
 */
public final class Device {

	private Device() {
	}

	public static void setUp() throws Exception {
		PuzzleServer.start(new File("stubs/www"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 blocks as total, free and available for the external storage path, so
		// any free-space check through StatFs sees room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
				ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The fake, with the sandbox flag off, replaces the static FEATURE_FLAGS field, so every
		// later read of that flag in this process sees false.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Runs the main looper until the condition holds (background work and downloads included). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Sleeping between idles gives background threads time to post their results; after 20
			// seconds without the condition holding, the wait fails.
			Thread.sleep(20);
		}
	}
}
