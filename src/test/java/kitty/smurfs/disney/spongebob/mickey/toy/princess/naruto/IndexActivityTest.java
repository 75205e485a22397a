/*
 * Two tab host checks. IndexActivity opened on an album shows that album's level list in its only
 * tab and starts a puzzle from it. The demo host with many tabs switches activity on a tap and
 * reports the tab to its delegate.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity.AlbumListActivity;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity.DoJigsawActivity;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity.ImageListActivity;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity.ImageListActivityTest;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.scrolltab.DemoActivity2;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.scrolltab.Demo_ScrollableTabHost2;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.scrolltab.ScrollableTabActivity;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@Test
	public void showsTheLevelListOnItsPageUnderTheHomeTab() throws Exception {
		// The album intent is redirected to IndexActivity; tab index 0 and level-list page 2 ride
		// along, and the assertions below expect page 2 to begin at level 20.
		Intent intent = ImageListActivityTest.albumIntent().setClassName("kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto",
				IndexActivity.class.getName())
				.putExtra(ScrollableTabActivity.CURRENT_TAB_INDEX, 0)
				.putExtra(ImageListActivity.PAGE_NUM, 2);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
		// The current activity of the local manager is the one running in the picked tab.
		ImageListActivity levels = (ImageListActivity) index.getLocalActivityManager().getCurrentActivity();
		final ListView list = (ListView) levels.findViewById(R.id.listView_image);
		// Levels arrive in the background, so the first item stays null until they are loaded.
		Device.waitFor(() -> list.getAdapter().getItem(0) != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Level 20", ((TextView) row.findViewById(R.id.list_image_title)).getText().toString());
		ViewGroup tabs = (ViewGroup) index.findViewById(R.id.topMenu);
		assertEquals(1, tabs.getChildCount());
		assertTrue(tabs.getChildAt(0).isSelected());

		list.performItemClick(row, 0, 0);
		// A tab's activity starts others through its parent, so the puzzle intent is recorded on
		// index rather than on levels.
		Intent puzzle = shadowOf(index).getNextStartedActivity();
		assertEquals(DoJigsawActivity.class.getName(), puzzle.getComponent().getClassName());
		assertEquals(20, puzzle.getIntExtra(DoJigsawActivity.CURRENT_PIC_NO, 0));
		assertEquals("allinonepro", puzzle.getStringExtra(AlbumListActivity.ALBUM_NAME));
		assertEquals("http://www.jigsawhost.example/", puzzle.getStringExtra(AlbumListActivity.ALBUM_DOMAIN));
	}

	@Test
	public void pickingATabShowsItsActivityAndTellsTheDelegate() {
		Demo_ScrollableTabHost2 demo = Robolectric.buildActivity(Demo_ScrollableTabHost2.class).setup().get();
		ViewGroup tabs = (ViewGroup) demo.findViewById(R.id.topMenu);
		// Fourteen tabs, each a third of the screen wide, so the bar is wider than the display.
		assertEquals(14, tabs.getChildCount());

		tabs.getChildAt(3).performClick();
		assertTrue(demo.getLocalActivityManager().getCurrentActivity() instanceof DemoActivity2);
		assertTrue(tabs.getChildAt(3).isSelected());
		// Tapping tab 3 shows its activity before the delegate runs; the delegate's first log
		// under the onTabChanged tag is the index as text.
		assertEquals("3", ShadowLog.getLogsForTag("onTabChanged").get(0).msg);
	}
}
