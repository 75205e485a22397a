/*
 * Tests an album's level list: paging twelve levels at a time in descending order, thumbnails
 * cached to external storage, error images when offline, favorites added through the context menu,
 * the puzzle chosen by the jigsaw_mode preference, and back and exit. setUp builds the activity
 * from albumIntent, an album of 32 pictures, and then waits for the page. waitForPage counts a
 * page as loaded once no adapter item is null, and it is called again after every page change.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.Device;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.IndexActivity;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.Photo;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.scrolltab.ScrollableTabActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageListActivityTest {

	private ImageListActivity levels;
	private ListView listView;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		// setup() takes the activity through create, start and resume.
		levels = Robolectric.buildActivity(ImageListActivity.class, albumIntent()).setup().get();
		listView = (ListView) levels.findViewById(R.id.listView_image);
		waitForPage();
	}

	/**
	 * Public and static so that other tests can build the same album intent.
	 */
	public static Intent albumIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), ImageListActivity.class)
				.putExtra(AlbumListActivity.ALBUM_NAME, "allinonepro")
				.putExtra(AlbumListActivity.ALBUM_DOMAIN, "http://www.jigsawhost.example/")
				.putExtra(AlbumListActivity.ALBUM_TITLE, "All In One")
				.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, 32);
	}

	private void waitForPage() throws InterruptedException {
		Device.waitFor(() -> {
			// Any null item means that row has not loaded yet.
			for (int i = 0; i < listView.getAdapter().getCount(); i++) {
				if (listView.getAdapter().getItem(i) == null) {
					return false;
				}
			}
			return true;
		});
	}

	private String title(int position) {
		// Builds a fresh row with no convertView, so the title reflects the current adapter item.
		View row = listView.getAdapter().getView(position, null, listView);
		return ((TextView) row.findViewById(R.id.list_image_title)).getText().toString();
	}

	@Test
	public void pagesThroughTheLevelsTwelveAtATime() throws Exception {
		// With 32 levels, newest first, page one holds 32 to 21, page two holds 20 to 9, and page
		// three holds the remaining 8 to 1, hence 8 rows there.
		assertEquals(12, listView.getAdapter().getCount());
		assertEquals("Level 32", title(0));
		assertEquals("Level 21", title(11));
		assertNotNull(((Photo) listView.getAdapter().getItem(0)).getDraw());
		// Loading the list also writes the thumbnail for level 32 to this path.
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"thinkingJigsaw/allinonepro/thumb/allinonepro/32.thumb").isFile());
		// The prev and next buttons carry the ids 0 and 2.
		View prev = levels.findViewById(0);
		View next = levels.findViewById(2);
		// Prev is hidden on the first page and next on the last.
		assertEquals(View.INVISIBLE, prev.getVisibility());

		next.performClick();
		waitForPage();
		assertEquals("Level 20", title(0));
		assertEquals("Level 9", title(11));
		assertEquals(View.VISIBLE, prev.getVisibility());

		next.performClick();
		waitForPage();
		assertEquals(8, listView.getAdapter().getCount());
		assertEquals("Level 1", title(7));
		assertEquals(View.INVISIBLE, next.getVisibility());

		prev.performClick();
		waitForPage();
		assertEquals("Level 20", title(0));
		assertEquals(View.VISIBLE, next.getVisibility());
	}

	@Test
	public void showsTheLevelsAndThumbnailsOfTheAlbumTapped() throws Exception {
		AlbumListActivity albums = AlbumListActivityTest.open();
		ListView albumList = (ListView) albums.findViewById(R.id.ListView_Album);
		// Taps the second album; the new list is built from the intent that tap started.
		albumList.performItemClick(albumList.getAdapter().getView(1, null, albumList), 1, 1);
		levels = Robolectric.buildActivity(ImageListActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
		listView = (ListView) levels.findViewById(R.id.listView_image);
		waitForPage();

		assertEquals(6, listView.getAdapter().getCount());
		assertEquals("Level 6", title(0));
		assertEquals("Level 1", title(5));
		Photo first = (Photo) listView.getAdapter().getItem(0);
		assertEquals("http://images.example/jigsaw/images/shapes/thumbs/6.jpg", first.getUrl());
		assertNotNull(first.getDraw());
		assertEquals(View.INVISIBLE, levels.findViewById(0).getVisibility());
		// Six levels fit on one page, so both paging buttons stay hidden.
		assertEquals(View.INVISIBLE, levels.findViewById(2).getVisibility());
	}

	@Test
	public void withoutTheServerEveryLevelShowsTheErrorImage() throws Exception {
		// Points the album at an unreachable domain with 6 pictures; row 5 is Level 1 because rows
		// run in descending order.
		levels = Robolectric.buildActivity(ImageListActivity.class, albumIntent().putExtra(AlbumListActivity.ALBUM_NAME, "shapes")
				.putExtra(AlbumListActivity.ALBUM_DOMAIN, "http://offline.example/")
				.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, 6)).setup().get();
		listView = (ListView) levels.findViewById(R.id.listView_image);
		waitForPage();
		View row = listView.getAdapter().getView(5, null, listView);
		assertEquals("Level 1", ((TextView) row.findViewById(R.id.list_image_title)).getText().toString());
		assertEquals(R.drawable.error_s,
				shadowOf(((ImageView) row.findViewById(R.id.image_list_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void addsAFavoriteOnceAndOpensTheTabsWithTheAlbum() throws Exception {
		final View row = listView.getAdapter().getView(2, null, listView);
		// The context menu info is faked by overriding getMenuInfo to point at row 2, which is
		// Level 30.
		RoboMenuItem addToFavorites = new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 2, 2);
			}
		};

		// The first add marks the row and shows a success dialog; the second is refused as a
		// duplicate.
		levels.onContextItemSelected(addToFavorites);
		ImageView favorite = (ImageView) row.findViewById(R.id.list_favorite_image);
		assertEquals(R.drawable.favorite_yes, shadowOf(favorite.getDrawable()).getCreatedFromResId());
		AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add favorite success! ", shadowOf(added).getMessage().toString());

		levels.onContextItemSelected(addToFavorites);
		assertEquals("The level you clicked is already in your favorite ! ",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Confirming the first dialog, then idling the main looper to run the posted work, opens
		// the tabbed activity on the current tab, page 1, with the album's name and domain.
		added.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent tabs = shadowOf(levels).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), tabs.getComponent().getClassName());
		assertEquals(ScrollableTabActivity.currentTab, tabs.getIntExtra(ScrollableTabActivity.CURRENT_TAB_INDEX, -1));
		assertEquals(1, tabs.getIntExtra(ImageListActivity.PAGE_NUM, 0));
		assertEquals("allinonepro", tabs.getStringExtra(AlbumListActivity.ALBUM_NAME));
		assertEquals("http://www.jigsawhost.example/", tabs.getStringExtra(AlbumListActivity.ALBUM_DOMAIN));
	}

	@Test
	public void aTapOpensThePuzzleOfTheModeSetWithTheAlbum() throws Exception {
		View row = listView.getAdapter().getView(0, null, listView);
		listView.performItemClick(row, 0, 0);
		Intent swap = shadowOf(levels).getNextStartedActivity();
		// The default mode opens DoJigsawActivity; after jigsaw_mode is set to "1", the sliding
		// puzzle opens with level 32 out of 32.
		assertEquals(DoJigsawActivity.class.getName(), swap.getComponent().getClassName());

		PreferenceManager.getDefaultSharedPreferences(levels).edit().putString("jigsaw_mode", "1").commit();
		listView.performItemClick(row, 0, 0);
		Intent sliding = shadowOf(levels).getNextStartedActivity();
		assertEquals(DoJigsawProfessionalActivity.class.getName(), sliding.getComponent().getClassName());
		assertEquals(32, sliding.getIntExtra(DoJigsawActivity.CURRENT_PIC_NO, 0));
		assertEquals(32, sliding.getIntExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, 0));

		// The puzzle fetches that level's picture of the album it was handed.
		Robolectric.buildActivity(DoJigsawProfessionalActivity.class, sliding).setup();
		File picture = new File(Environment.getExternalStorageDirectory(),
				"thinkingJigsaw/allinonepro/items/allinonepro/32.b");
		// Waits until the level's picture file has been fetched into the album's items folder.
		Device.waitFor(picture::isFile);
	}

	@Test
	public void backAsksBeforeQuittingAndTheMenuExits() {
		// Back only asks for confirmation; the negative button keeps the list open, while the exit
		// menu item finishes it.
		levels.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to quit ?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!levels.isFinishing());

		assertTrue(shadowOf(levels).clickMenuItem(R.id.main_exit));
		assertTrue(levels.isFinishing());
	}
}
