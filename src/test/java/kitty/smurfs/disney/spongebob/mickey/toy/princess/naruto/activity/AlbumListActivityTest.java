/*
 * Opens AlbumListActivity on the list file the server serves, as LaunchActivity would, and checks
 * the rows, the cached cover file on the SD card and the extras a tap passes to the level list.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.Device;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.LaunchActivity;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.AlbumListItem;

@RunWith(RobolectricTestRunner.class)
public class AlbumListActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	/** Opens the album list on the list the server stand-in serves, as LaunchActivity hands it on. */
	static AlbumListActivity open() throws Exception {
		// The same file the server serves for the list, read straight from disk.
		String json = new String(Files.readAllBytes(new File("stubs/www/jigsaw/list/allinonepro.txt").toPath()), "UTF-8");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumListActivity.class)
				.putExtra(LaunchActivity.JSON_STRING, json);
		return Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
	}

	@Test
	public void listsTheAlbumsWithTheirCoversAndATapOpensTheLevelList() throws Exception {
		AlbumListActivity albums = open();
		final ListView listView = (ListView) albums.findViewById(R.id.ListView_Album);
		// Rows exist at once, before any cover, because they come from the JSON alone.
		assertEquals(2, listView.getAdapter().getCount());
		// Covers load in the background; the rows are checked only after both items hold a bitmap.
		Device.waitFor(() -> ((AlbumListItem) listView.getAdapter().getItem(1)).getBm() != null
				&& ((AlbumListItem) listView.getAdapter().getItem(0)).getBm() != null);

		// A null convertView makes the adapter inflate and bind a fresh row.
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("Shapes", ((TextView) row.findViewById(R.id.album_name)).getText().toString());
		// maxPicNum 6 is shown with the word pictures after it.
		assertEquals("6 pictures", ((TextView) row.findViewById(R.id.max_pic_num)).getText().toString());
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"thinkingJigsaw/allinonepro/albumList/shapes_cover.album").isFile());

		// Row 1 is the second album; its extras must match what its row showed, with the count
		// back as an int.
		listView.performItemClick(row, 1, 1);
		Intent levels = shadowOf(albums).getNextStartedActivity();
		assertEquals(ImageListActivity.class.getName(), levels.getComponent().getClassName());
		assertEquals("shapes", levels.getStringExtra(AlbumListActivity.ALBUM_NAME));
		assertEquals("http://images.example/", levels.getStringExtra(AlbumListActivity.ALBUM_DOMAIN));
		assertEquals("Shapes", levels.getStringExtra(AlbumListActivity.ALBUM_TITLE));
		assertEquals(6, levels.getIntExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, 0));
	}
}
