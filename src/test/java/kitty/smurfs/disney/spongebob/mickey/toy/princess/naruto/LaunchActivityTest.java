/*
 * Checks LaunchActivity's two starts. With a network it saves the downloaded list in preferences,
 * opens the album list with that same JSON and finishes. Without one it shows a dialog whose only
 * way on is to finish.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity.AlbumListActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@Test
	public void launchStoresTheListAndOpensTheAlbumListWithIt() throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// The activity finishes itself after handing over, so isFinishing marks the end of the
		// download.
		Device.waitFor(launch::isFinishing);

		SharedPreferences config = launch.getSharedPreferences("listInfoPreference", Context.MODE_PRIVATE);
		String stored = config.getString("listInfoJsonString", "");
		// The stored text is the raw reply, so its albumCount of 2 appears verbatim.
		assertTrue(stored.contains("\"albumCount\": 2"));
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(AlbumListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(stored, next.getStringExtra(LaunchActivity.JSON_STRING));
	}

	@Test
	public void withoutNetworkItOffersOnlyExit() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network is marked disconnected before the activity is built, so its check at start
		// finds none.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Could not connect :(", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the click's posted work run before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launch.isFinishing());
		// Null means nothing was started: exit does not open the album list.
		assertEquals(null, shadowOf(launch).getNextStartedActivity());
	}
}
