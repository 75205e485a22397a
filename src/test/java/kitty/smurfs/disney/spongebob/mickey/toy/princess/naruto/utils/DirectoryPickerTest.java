/*
 * Robolectric tests of the folder picker: they browse real temporary folders by tapping list rows,
 * save the picture under its number, and check the result the activity returns. Every test opens
 * the picker and waits for its progress view to hide, since the rows are only ready after loading.
 * The helpers climb to the root first and then step down by folder name. The tests cover a normal
 * save, an album domain with no server behind it, and the prompt before an existing file is
 * replaced.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.Device;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity.AlbumListActivity;

@RunWith(RobolectricTestRunner.class)
public class DirectoryPickerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	/**
	 * By default the picker opens for picture "5" with no album extras.
	 */
	private DirectoryPicker open() throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), DirectoryPicker.class)
				.putExtra(DirectoryPicker.FILE_NAME, "5"));
	}

	private DirectoryPicker open(Intent intent) throws Exception {
		final DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, intent).setup().get();
		// Tapping before loading ends would find no rows, so this blocks until the progress view
		// is GONE.
		Device.waitFor(() -> picker.findViewById(R.id.progressDirectPicker).getVisibility() == View.GONE);
		return picker;
	}

	/** Taps the row showing that name, as a user picks a folder. */
	private static void tapRow(DirectoryPicker picker, String name) {
		ListView list = (ListView) picker.findViewById(R.id.directorypicker_lv_directory);
		// Each row is built straight from the adapter and matched by its name text, so the match
		// does not depend on the list having laid out its children.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.directorypicker_tv_name)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// The title holds the current folder path, so a failure shows where browsing stopped.
		throw new AssertionError("no row " + name + " in " + picker.getTitle());
	}

	/** From the picker's first folder: up to the root, then down the folders of the path. */
	public static void browseTo(DirectoryPicker picker, File dir) {
		tapRow(picker, picker.getString(R.string.directorypicker_listview_up));
		// The up row must bring the picker to "/", because the folder names below are walked from
		// the root.
		assertEquals("/", picker.getTitle().toString());
		// Dropping the leading slash keeps split from giving an empty first name. For example,
		// "/tmp/junit1/pictures" gives tmp, junit1, pictures.
		for (String name : dir.getAbsolutePath().substring(1).split("/")) {
			tapRow(picker, name);
		}
	}

	@Test
	public void browsesFoldersAndSavesThePictureAsItsNumber() throws Exception {
		File target = folder.newFolder("pictures");
		// The subfolder exists only so the back key can be shown to step out of it.
		folder.newFolder("pictures", "inner");
		DirectoryPicker picker = open();
		browseTo(picker, target);
		assertEquals(target.getAbsolutePath() + "/", picker.getTitle().toString());
		tapRow(picker, "inner");
		// Back returns to the parent folder instead of leaving the picker, as the title check
		// after it shows.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(target.getAbsolutePath() + "/", picker.getTitle().toString());

		// Save writes the picture named by FILE_NAME, as "5.jpg", into the folder now shown.
		picker.findViewById(R.id.directorypicker_btn_save).performClick();

		File saved = new File(target, "5.jpg");
		// The file decodes to a 480-wide image, so real picture bytes were written, not an empty
		// file.
		assertEquals(480, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The chosen folder goes back under "M_DIR", with its trailing slash.
		assertEquals(target.getAbsolutePath() + "/", shadowOf(picker).getResultIntent().getStringExtra("M_DIR"));
	}

	@Test
	public void withoutTheServerTheLoadEndsAndSaveWritesNothing() throws Exception {
		File target = folder.newFolder("pictures");
		// The album domain has no server behind it, so the picture load fails. The open helper
		// still returns, which shows the progress view is hidden on failure too.
		DirectoryPicker picker = open(new Intent(RuntimeEnvironment.getApplication(), DirectoryPicker.class)
				.putExtra(DirectoryPicker.FILE_NAME, "3")
				.putExtra(AlbumListActivity.ALBUM_NAME, "shapes")
				.putExtra(AlbumListActivity.ALBUM_DOMAIN, "http://offline.example/"));
		browseTo(picker, target);
		picker.findViewById(R.id.directorypicker_btn_save).performClick();
		assertFalse(new File(target, "3.jpg").exists());
		// A failed save leaves the picker open for another try.
		assertFalse(picker.isFinishing());
	}

	@Test
	public void asksBeforeOverwritingAPictureOfThatName() throws Exception {
		File target = folder.newFolder("pictures");
		File old = new File(target, "5.jpg");
		assertTrue(old.createNewFile());
		DirectoryPicker picker = open();
		browseTo(picker, target);

		picker.findViewById(R.id.directorypicker_btn_save).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(target.getAbsolutePath() + "/5.jpg already exists. Replace it?", shadowOf(ask).getMessage().toString());
		// The empty file is still untouched while the prompt waits for an answer.
		assertEquals(0, old.length());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the confirm click before the checks
		// below.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(old.length() > 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
	}
}
