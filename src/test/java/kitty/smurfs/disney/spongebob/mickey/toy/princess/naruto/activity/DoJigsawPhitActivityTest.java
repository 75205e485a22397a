/*
 * Exercises the jigsaw activity in which shaped blocks are dropped onto a board, under Robolectric
 * with SpinnerShadow, on level 7. setUp opens the level and presses start, so each test begins
 * with blocks ready. select mimics a gallery pick, and dropAt replays a down, move, up touch
 * sequence so that a block's top left corner lands at given board margins. overlappingPosition and
 * overlappingSpot work from tile keys to find a spot where a second block would cover a tile of a
 * block already placed; the refusal test and the reject-mark test both depend on that spot.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.Device;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.SpinnerShadow;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.PhitBlockView;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.TinyBlockImageView;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.AlbumService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpinnerShadow.class)
public class DoJigsawPhitActivityTest {

	private DoJigsawPhitActivity blocks;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		blocks = DoJigsawActivityTest.open(DoJigsawPhitActivity.class, 7, 0);
		// The tests count on this start click to fill hmR and the bottom gallery;
		// startWaitsForThePictureOfTheNextLevel shows that start can also do nothing.
		blocks.findViewById(R.id.jigsaw_start).performClick();
	}

	/** Picks the block from the bottom gallery, as a tap there does. */
	private PhitBlockView select(int position) {
		Gallery gallery = (Gallery) blocks.findViewById(R.id.bottom_gallery);
		// Calls the listener directly, with a null view and the position reused as the id, so the
		// activity's selection handling runs without any layout or touch; randomMap then turns the
		// gallery position into the key that hmR is indexed by.
		gallery.getOnItemSelectedListener().onItemSelected(gallery, null, position, position);
		return blocks.hmR.get(blocks.randomMap.get(position));
	}

	/** Drags a block from under the board so that its top left corner lands on the board at (left, top). */
	private void dropAt(PhitBlockView block, int left, int top) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) block.getLayoutParams();
		// The drag always starts from the fixed point (100, 420), which the test takes to be below
		// the board.
		float x = 100, y = 420;
		block.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The offsets assume a dragged block sits centred on the finger horizontally, with its
		// bottom edge at the finger, so its top left is (x - width/2, y - height); e.g. width 80,
		// height 60, target (0, 0) gives dx = -60, dy = -360, and the finger ends at (40, 60).
		float dx = left - (x - lp.width / 2), dy = top - (y - lp.height);
		block.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		block.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void droppingEveryBlockHomeWinsAndRecordsTheLevel() {
		int count = blocks.hmR.size();
		// Each block is offered exactly once in the gallery, so the counts must match.
		assertEquals(count, ((Gallery) blocks.findViewById(R.id.bottom_gallery)).getAdapter().getCount());
		for (int position = 0; position < count; position++) {
			PhitBlockView block = select(position);
			assertEquals(View.VISIBLE, block.getVisibility());
			// getMinX/getMinY are the block's home margins, and a drop there seats it.
			dropAt(block, block.getMinX(), block.getMinY());
			assertTrue(block.isInDetail());
		}

		assertTrue(blocks.checkOK());
		assertEquals("You finished this level.", ShadowToast.getTextOfLatestToast());
		// The win is recorded under the level name "7", with a finish count of one.
		assertEquals("1", new AlbumService(blocks).getFinishedPicByName("7").getFinishTimes());
	}

	@Test
	public void startWaitsForThePictureOfTheNextLevel() throws Exception {
		blocks.findViewById(R.id.jigsaw_prev_linear).performClick();
		// Start before level 8's picture is there cuts nothing: the last picture is gone.
		blocks.findViewById(R.id.jigsaw_start).performClick();
		// The two children show that this start click cut no blocks.
		assertEquals(2, blocks.rl.getChildCount());
		// Device.waitFor polls until the condition holds; only after that does start lay out
		// blocks.
		Device.waitFor(() -> blocks.rl.getChildCount() == 1);
		blocks.findViewById(R.id.jigsaw_start).performClick();
		assertTrue(blocks.rl.getChildCount() > 2);
	}

	@Test
	public void aPictureThatCannotBeFetchedEndsInTheErrorMessage() throws Exception {
		assertEquals("Sorry~ There is something wrong. Please try again.",
				DoJigsawActivityTest.openOffline(DoJigsawPhitActivity.class));
	}

	@Test
	public void aTakenSpotIsRefusedUntilItsBlockIsPickedUpAgain() {
		PhitBlockView placed = select(0);
		dropAt(placed, placed.getMinX(), placed.getMinY());
		// Another block, put where one of its tiles would cover a tile of the placed block.
		int position = overlappingPosition(placed);
		PhitBlockView other = select(position);
		int[] spot = overlappingSpot(other, placed);
		dropAt(other, spot[0], spot[1]);
		assertFalse(other.isInDetail());
		assertEquals(View.GONE, other.getVisibility());

		// Touching a tile of the placed block lifts it and frees its cells; dropped off the board
		// it goes back to the gallery.
		TinyBlockImageView tile = placed.getSubTinyBlocksHM().values().iterator().next();
		// Aims at the centre of that tile's cell: column times cell width plus half a cell, e.g.
		// oldJ 2 and picWidth 50 give x = 125.
		float x = tile.getOldJ() * blocks.picWidth + blocks.picWidth / 2;
		float y = tile.getOldI() * blocks.picHeight + blocks.picHeight / 2;
		placed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// 2000 pixels down takes the block well off the board.
		placed.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + 2000, 0));
		placed.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y + 2000, 0));
		assertFalse(placed.isInDetail());

		// Selecting the position again brings the refused block back from GONE so it can be
		// dragged into the freed cells.
		select(position);
		dropAt(other, spot[0], spot[1]);
		assertTrue(other.isInDetail());
	}

	@Test
	public void theRejectMarkShowsWhileTheBlockHangsOverATakenSpot() {
		PhitBlockView placed = select(0);
		dropAt(placed, placed.getMinX(), placed.getMinY());
		PhitBlockView other = select(overlappingPosition(placed));
		int[] spot = overlappingSpot(other, placed);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) other.getLayoutParams();
		// Same offset as dropAt, but with no ACTION_UP, so the block is still hanging over the
		// taken cell when the mark is checked.
		float x = 100, y = 420;
		other.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		other.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE,
				x + spot[0] - (x - lp.width / 2), y + spot[1] - (y - lp.height), 0));
		assertEquals(View.VISIBLE, blocks.findViewById(R.id.reject_view).getVisibility());
	}

	/** The first gallery position after 0 whose block fits somewhere on a tile of the placed block. */
	private int overlappingPosition(PhitBlockView placed) {
		int position = 1;
		// Assumes some later block overlaps; the loop has no upper bound.
		while (overlappingSpot(blocks.hmR.get(blocks.randomMap.get(position)), placed) == null) {
			position++;
		}
		return position;
	}

	/** Board margins for block's origin such that one of its tiles lies on a tile of the placed block, or null. */
	private int[] overlappingSpot(PhitBlockView block, PhitBlockView placed) {
		// Tile keys encode a cell as row * n + col, which the division and modulo below undo.
		int pw = blocks.picWidth, ph = blocks.picHeight, n = blocks.cols;
		// Block size in cells, e.g. minX 100, maxX 250 and pw 50 give width 3.
		int width = (block.getMaxX() - block.getMinX()) / pw, height = (block.getMaxY() - block.getMinY()) / ph;
		for (TinyBlockImageView mine : block.getSubTinyBlocksHM().values()) {
			for (Map.Entry<Integer, TinyBlockImageView> theirs : placed.getSubTinyBlocksHM().entrySet()) {
				// The tile's row inside its block is oldI - minY/ph; subtracting that from the
				// placed tile's row gives the block origin that puts the two tiles on one cell,
				// e.g. key 7 with n 3 is row 2, and an inner row of 1 gives origin row 1.
				int row = theirs.getKey() / n - (mine.getOldI() - block.getMinY() / ph);
				int col = theirs.getKey() % n - (mine.getOldJ() - block.getMinX() / pw);
				// An origin counts only if the whole bounding box stays on the rows by n board.
				if (row >= 0 && col >= 0 && row + height <= blocks.rows && col + width <= n) {
					// Returned as pixel margins, left then top, the form dropAt takes.
					return new int[] {col * pw, row * ph};
				}
			}
		}
		return null;
	}
}
