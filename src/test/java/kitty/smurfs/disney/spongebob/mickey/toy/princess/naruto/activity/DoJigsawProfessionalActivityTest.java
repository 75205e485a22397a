/*
 * Tests the sliding puzzle activity on a 3 by 3 grid for level 9 under Robolectric. Slots are
 * reached by the view id RES_ID_BASE + slot. picIndex holds the piece in each slot, with 8 as the
 * blank, and autoSteps lists the slots the blank passed through during the shuffle. The win test
 * replays that list backwards, and distance, the Manhattan distance on a 3-wide grid, checks that
 * moves are adjacent. Other tests cover the bar locking while a picture loads, the offline error,
 * the menu items and back navigation.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.Device;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.FinishedLevel;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.AlbumService;

@RunWith(RobolectricTestRunner.class)
public class DoJigsawProfessionalActivityTest {

	private DoJigsawProfessionalActivity sliding;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		// Start is not pressed here, so tests that need a running game click it themselves.
		sliding = DoJigsawActivityTest.open(DoJigsawProfessionalActivity.class, 9, 0);
	}

	private void tap(int slot) {
		sliding.findViewById(DoJigsawProfessionalActivity.RES_ID_BASE + slot).performClick();
	}

	@Test
	public void slidingTheShuffleBackWinsAndRecordsTheLevel() {
		sliding.findViewById(R.id.jigsaw_start).performClick();
		assertTrue(sliding.isGameStart);
		// Tapping the recorded slots last to first walks the blank back along its path; the last
		// entry is tapped first because it neighbours the blank, and the walk ends in slot 8.
		for (int i = sliding.autoSteps.size() - 1; i >= 0; i--) {
			tap(sliding.autoSteps.get(i));
		}

		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8}, sliding.picIndex);
		// The toast includes the step count.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("You finished this level in \\d+ steps\\."));
		FinishedLevel record = new AlbumService(sliding).getFinishedPicByName("9");
		assertEquals("1", record.getFinishTimes());
	}

	@Test
	public void theShuffleIsMadeOfLegalMovesAndOnlyANeighbourOfTheBlankSlides() {
		sliding.findViewById(R.id.jigsaw_start).performClick();
		int[] shuffled = sliding.picIndex.clone();
		// The blank starts in the last slot and each recorded step is next to the one before.
		assertEquals(8, (int) sliding.autoSteps.get(0));
		for (int k = 1; k < sliding.autoSteps.size(); k++) {
			assertEquals(1, distance(sliding.autoSteps.get(k - 1), sliding.autoSteps.get(k)));
		}
		int blank = indexOf(sliding.picIndex, 8);
		assertEquals(1, distance(sliding.autoSteps.get(sliding.autoSteps.size() - 1), blank));

		int far = 0;
		// Finds the first slot at least two moves from the blank; tapping it must leave the board
		// unchanged.
		while (distance(far, blank) < 2) {
			far++;
		}
		tap(far);
		assertArrayEquals(shuffled, sliding.picIndex);
		// Picks the left neighbour unless the blank is in column 0: blank 5 gives 4, blank 3 gives
		// 4.
		int near = blank % 3 > 0 ? blank - 1 : blank + 1;
		tap(near);
		// The tile and the blank trade places.
		assertEquals(8, sliding.picIndex[near]);
		assertEquals(shuffled[near], sliding.picIndex[blank]);
	}

	private static int distance(int slot, int other) {
		// e.g. distance(2, 4) = |0 - 1| + |2 - 1| = 2, so these two slots are not neighbours.
		return Math.abs(slot / 3 - other / 3) + Math.abs(slot % 3 - other % 3);
	}

	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}
	@Test
	public void whileTheNextPictureLoadsTheBarWaitsAndStartDoesNothing() throws Exception {
		View prev = sliding.findViewById(R.id.jigsaw_prev_linear);
		View next = sliding.findViewById(R.id.jigsaw_next_linear);
		View random = sliding.findViewById(R.id.jigsaw_random);
		random.performClick();
		// While random's picture loads, prev, next and random are disabled and start leaves
		// isGameStart false.
		assertFalse(prev.isClickable() || next.isClickable() || random.isClickable());
		sliding.findViewById(R.id.jigsaw_start).performClick();
		assertFalse(sliding.isGameStart);

		// The bar comes back once blocksLayout has children.
		Device.waitFor(() -> sliding.blocksLayout.getChildCount() > 0);
		assertTrue(prev.isClickable() && next.isClickable() && random.isClickable());
	}

	@Test
	public void aPictureThatCannotBeFetchedEndsInTheErrorMessage() throws Exception {
		assertEquals("Sorry~ There is something wrong. Please try again.",
				DoJigsawActivityTest.openOffline(DoJigsawProfessionalActivity.class));
	}

	@Test
	public void theMenuAndBackLeadBackToTheAlbum() {
		assertTrue(shadowOf(sliding).clickMenuItem(R.id.jigsaw_setting));
		assertEquals(PreferenceFromXml.class.getName(), shadowOf(sliding).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(sliding).clickMenuItem(R.id.jigsaw_more_jigsaws));
		Intent market = shadowOf(sliding).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market", market.getData().getScheme());

		// isFinishLoading is static and so outlives a single test; it is set to false before back
		// is pressed.
		ImageListActivity.isFinishLoading = false;
		sliding.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent levels = shadowOf(sliding).getNextStartedActivity();
		assertEquals(ImageListActivity.class.getName(), levels.getComponent().getClassName());
		// Back opens the level list on page 3 of the album and finishes the puzzle.
		assertEquals(3, levels.getIntExtra(ImageListActivity.PAGE_NUM, 0));
		assertEquals("allinonepro", levels.getStringExtra(AlbumListActivity.ALBUM_NAME));
		assertTrue(sliding.isFinishing());

		assertTrue(shadowOf(sliding).clickMenuItem(R.id.jigsaw_home));
		Intent home = shadowOf(sliding).getNextStartedActivity();
		assertEquals(ImageListActivity.class.getName(), home.getComponent().getClassName());
		// The home item carries the album domain on to the level list.
		assertEquals("http://www.jigsawhost.example/", home.getStringExtra(AlbumListActivity.ALBUM_DOMAIN));
	}
}
