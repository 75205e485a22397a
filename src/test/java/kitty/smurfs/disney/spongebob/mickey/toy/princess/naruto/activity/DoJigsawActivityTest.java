/*
 * Drives the swap puzzle, DoJigsawActivity, through taps, menu items and synthetic drags, with the
 * toast and wallpaper shadows in place. setUp opens level 5 of the allinonepro album at difficulty
 * 0 and waits for its picture. The tests then read the activity's own fields (rl, hmR, picWidth,
 * picHeight, cols, RES_ID_BASE) to find pieces and cells. The static open, openOffline and drag
 * helpers take the puzzle class as a parameter, so they work for any puzzle activity that uses the
 * same extras and view ids.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.Device;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.PreRToastShadow;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.WallpaperShadow;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.FinishedLevel;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.AlbumService;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.DirectoryPicker;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.DirectoryPickerTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PreRToastShadow.class, WallpaperShadow.class})
public class DoJigsawActivityTest {

	// Reassigned by saveAndWallpaperWaitForTheWin, which opens a second puzzle over the one from
	// setUp.
	private DoJigsawActivity swap;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		swap = open(DoJigsawActivity.class, 5, 0);
	}

	/** Opens a puzzle on a level of the allinonepro album, as the level list does, and waits for its picture. */
	static <T extends Activity> T open(Class<T> puzzle, int level, int difficulty) throws Exception {
		return open(ImageListActivityTest.albumIntent(), puzzle, level, difficulty);
	}

	static <T extends Activity> T open(Intent album, Class<T> puzzle, int level, int difficulty) throws Exception {
		// The album extras are copied and the class replaced. PAGE_NUM 3 is the level-list page
		// that Home reopens, and row 3 of that page is level 5, as
		// draggingEveryPieceHomeWinsAndRecordsTheLevel checks.
		Intent intent = new Intent(album).setClass(RuntimeEnvironment.getApplication(), puzzle)
				.putExtra(ImageListActivity.PAGE_NUM, 3)
				.putExtra(DoJigsawActivity.CURRENT_PIC_NO, level)
				.putExtra(DoJigsawActivity.CURRENT_DIFFICULTY, difficulty);
		final T activity = Robolectric.buildActivity(puzzle, intent).setup().get();
		// The picture leaves the board while it loads, and comes back with its drawable.
		Device.waitFor(() -> {
			ImageView picture = (ImageView) activity.findViewById(R.id.JigsawImageDetail);
			return picture != null && picture.getDrawable() != null;
		});
		return activity;
	}

	/**
	 * Opens a puzzle whose picture can't be fetched (no such host), sets a new difficulty while it
	 * is tried, and returns the message the puzzle shows.
	 */
	static String openOffline(Class<? extends Activity> puzzle) throws Exception {
		// The shapes album on a host that can't be reached, so the picture download for level 3
		// fails.
		Intent intent = new Intent(ImageListActivityTest.albumIntent()).setClass(RuntimeEnvironment.getApplication(), puzzle)
				.putExtra(AlbumListActivity.ALBUM_NAME, "shapes")
				.putExtra(AlbumListActivity.ALBUM_DOMAIN, "http://offline.example/")
				.putExtra(DoJigsawActivity.CURRENT_PIC_NO, 3)
				.putExtra(DoJigsawActivity.CURRENT_DIFFICULTY, 0);
		Activity activity = Robolectric.buildActivity(puzzle, intent).setup().get();
		// The difficulty is changed while the download is still being tried, so the failure must
		// still be reported with the settings dialog in the way.
		activity.findViewById(R.id.jigsaw_settings).performClick();
		final AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) settings.findViewById(R.id.jigsaw_difficulty_spinner)).setSelection(1);
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Two shown dialogs means the error has appeared next to the settings dialog; the message
		// returned is from the dialog that is not the settings one.
		Device.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
		return ShadowDialog.getShownDialogs().stream().filter(shown -> shown != settings)
				.map(shown -> shadowOf((AlertDialog) shown).getMessage().toString()).findFirst().get();
	}

	/** A finger that goes down on the view, moves by (dx, dy) and lifts. */
	static void drag(View piece, float downX, float downY, float dx, float dy) {
		// Coordinates are relative to the piece, since the events go straight to its
		// dispatchTouchEvent: from (10, 10) with dx 50, the move and the lift both arrive at (60,
		// 10). The times 0, 10 and 20 ms keep the events in order.
		piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, downY, 0));
		piece.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, downX + dx, downY + dy, 0));
		piece.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, downX + dx, downY + dy, 0));
	}

	private void moveToCell(View piece, int cell) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) piece.getLayoutParams();
		// The drag carries the piece from its current margins to the top-left of the target cell.
		// With 3 columns, cell 5 is column 2, row 1, so the finger travels 2 × picWidth −
		// leftMargin across and picHeight − topMargin down.
		drag(piece, 10, 10, swap.picWidth * (cell % swap.cols) - lp.leftMargin,
				swap.picHeight * (cell / swap.cols) - lp.topMargin);
	}

	@Test
	public void draggingEveryPieceHomeWinsAndRecordsTheLevel() throws Exception {
		swap.findViewById(R.id.jigsaw_start).performClick();
		// At difficulty 0, Start cuts the picture into nine pieces.
		assertEquals(9, swap.rl.getChildCount());

		// Each piece, found by RES_ID_BASE plus its home cell, is dropped on that cell, and the
		// piece already there goes to where the drag began. After step k, cells 0 to k hold their
		// own pieces: a piece still to be placed can't be in a settled cell, so no later swap
		// disturbs them.
		for (int cell = 0; cell < 9; cell++) {
			moveToCell(swap.rl.findViewById(swap.RES_ID_BASE + cell), cell);
		}

		assertTrue(swap.checkOK());
		assertTrue(ShadowToast.getTextOfLatestToast().matches("You finished this level in \\d+ steps\\."));
		// The record is keyed by the level number as text and keeps its counts as strings: one
		// finish, at difficulty 0.
		FinishedLevel record = new AlbumService(swap).getFinishedPicByName("5");
		assertEquals("1", record.getFinishTimes());
		assertEquals("0", record.getLevel());

		// Home goes back to the album's level list, where the level is now marked finished.
		assertTrue(shadowOf(swap).clickMenuItem(R.id.jigsaw_home));
		// Home starts the level list with the album and page; building the level list from that
		// intent shows what the player lands on.
		ImageListActivity levels = Robolectric.buildActivity(ImageListActivity.class,
				shadowOf(swap).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) levels.findViewById(R.id.listView_image);
		Device.waitFor(() -> list.getAdapter().getItem(3) != null);
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Level 5", ((TextView) row.findViewById(R.id.list_image_title)).getText().toString());
		// The row's finished mark is the finished_yes drawable, traced back to its resource id.
		assertEquals(R.drawable.finished_yes,
				shadowOf(((ImageView) row.findViewById(R.id.list_finish_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aDropSnapsToTheNearestCellAndSwapsWithItsPiece() {
		swap.findViewById(R.id.jigsaw_start).performClick();
		// hmR maps a cell to the piece now in it. The drag below moves the piece in cell 0 two
		// thirds of a cell across and four thirds of a cell down, which rounds to one column and
		// one row: cell 4 with 3 columns.
		ImageView first = swap.hmR.get(0);
		ImageView fifth = swap.hmR.get(4);
		// Dropped a little short of the middle cell: it still lands there, and that cell's piece
		// goes to where the drag began.
		drag(first, 10, 10, swap.picWidth - swap.picWidth / 3, swap.picHeight + swap.picHeight / 3);

		assertEquals(first, swap.hmR.get(4));
		assertEquals(fifth, swap.hmR.get(0));
		assertEquals(swap.picWidth, ((RelativeLayout.LayoutParams) first.getLayoutParams()).leftMargin);
		assertEquals(0, ((RelativeLayout.LayoutParams) fifth.getLayoutParams()).topMargin);
	}

	@Test
	public void saveAndWallpaperWaitForTheWin() throws Exception {
		// Shapes' level 5, with All In One's picture 5 already cached by the puzzle opened in setUp.
		Device.waitFor(new File(Environment.getExternalStorageDirectory(), "thinkingJigsaw/allinonepro/items/allinonepro/5.b")::isFile);
		// Shapes level 5 is a different picture under the same level number, and the saved copy
		// below is compared with the shapes picture itself.
		swap = open(ImageListActivityTest.albumIntent().putExtra(AlbumListActivity.ALBUM_NAME, "shapes")
				.putExtra(AlbumListActivity.ALBUM_DOMAIN, "http://images.example/"), DoJigsawActivity.class, 5, 0);
		swap.findViewById(R.id.jigsaw_home_linear).performClick();
		// Save stays disabled until the level is won; clicking it anyway is handled but opens
		// nothing.
		assertFalse(shadowOf(swap).getOptionsMenu().findItem(R.id.jigsaw_save).isEnabled());
		assertTrue(shadowOf(swap).clickMenuItem(R.id.jigsaw_save));
		assertNull(shadowOf(swap).getNextStartedActivity());

		swap.findViewById(R.id.jigsaw_start).performClick();
		for (int cell = 0; cell < 9; cell++) {
			moveToCell(swap.rl.findViewById(swap.RES_ID_BASE + cell), cell);
		}
		swap.findViewById(R.id.jigsaw_home_linear).performClick();
		assertTrue(shadowOf(swap).getOptionsMenu().findItem(R.id.jigsaw_save).isEnabled());

		assertTrue(shadowOf(swap).clickMenuItem(R.id.jigsaw_set_wallpaper));
		assertEquals("Set wallpaper success.", ShadowToast.getTextOfLatestToast());
		assertEquals(480, WallpaperShadow.wallpaper.getWidth());

		assertTrue(shadowOf(swap).clickMenuItem(R.id.jigsaw_save));
		Intent picker = shadowOf(swap).getNextStartedActivity();
		assertEquals(DirectoryPicker.class.getName(), picker.getComponent().getClassName());
		// The file name handed to the picker is the level number.
		assertEquals("5", picker.getStringExtra(DirectoryPicker.FILE_NAME));
		final DirectoryPicker saving = Robolectric.buildActivity(DirectoryPicker.class, picker).setup().get();
		// The picker lists folders in the background; once its progress view is gone, it is ready
		// to browse.
		Device.waitFor(() -> saving.findViewById(R.id.progressDirectPicker).getVisibility() == View.GONE);
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		// mkdirs returning true also shows that the Pictures folder did not exist before the save.
		assertTrue(pictures.mkdirs());
		DirectoryPickerTest.browseTo(saving, pictures);
		saving.findViewById(R.id.directorypicker_btn_save).performClick();
		// JPEG is lossy, so the centre pixel of the saved file is compared with the source
		// picture's centre pixel within 24 per channel.
		int expected = BitmapFactory.decodeFile("stubs/www/jigsaw/images/shapes/pics/5.jpg").getPixel(240, 240);
		int saved = BitmapFactory.decodeFile(new File(pictures, "5.jpg").getPath()).getPixel(240, 240);
		assertEquals(Color.red(expected), Color.red(saved), 24);
		assertEquals(Color.green(expected), Color.green(saved), 24);
		assertEquals(Color.blue(expected), Color.blue(saved), 24);
		// The picker's result is fed back by hand, with the folder under M_DIR, and the puzzle
		// reports that folder in a toast.
		shadowOf(swap).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("M_DIR", "/sdcard/Pictures/"));
		assertEquals("The pic has been saved to /sdcard/Pictures/.", ShadowToast.getTextOfLatestToast());

		// Another level follows its own record: level 4 has none, level 5 was just won.
		swap.findViewById(R.id.jigsaw_next_linear).performClick();
		swap.findViewById(R.id.jigsaw_home_linear).performClick();
		assertFalse(shadowOf(swap).getOptionsMenu().findItem(R.id.jigsaw_save).isEnabled());
		assertFalse(shadowOf(swap).getOptionsMenu().findItem(R.id.jigsaw_set_wallpaper).isEnabled());
		waitForThePicture();
		swap.findViewById(R.id.jigsaw_prev_linear).performClick();
		swap.findViewById(R.id.jigsaw_home_linear).performClick();
		assertTrue(shadowOf(swap).getOptionsMenu().findItem(R.id.jigsaw_save).isEnabled());
		assertTrue(shadowOf(swap).getOptionsMenu().findItem(R.id.jigsaw_set_wallpaper).isEnabled());
		waitForThePicture();
	}

	/**
	 * Waits until the level bar and Random can be tapped again, as a player must: performClick
	 * would start a second download while one still runs.
	 */
	private void waitForThePicture() throws InterruptedException {
		// The view is looked up once, when the method reference is made; only its clickable state
		// is polled.
		Device.waitFor(swap.findViewById(R.id.jigsaw_random)::isClickable);
	}
	private String shareBar() {
		// The share bar text names the album and the current level, so it shows which level is
		// loaded.
		return ((TextView) swap.findViewById(R.id.socializeActionBar2)).getText().toString();
	}

	@Test
	public void peekAndTheLevelBarChangeWhatIsShown() throws Exception {
		swap.findViewById(R.id.jigsaw_peek).performClick();
		AlertDialog peek = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(((ImageView) peek.findViewById(R.id.jigsaw_peek_image)).getDrawable());

		swap.findViewById(R.id.jigsaw_prev_linear).performClick();
		// Prev raises the level: 5 becomes 6.
		assertEquals("[Tetris Puzzle] All In One. Level 6", shareBar());
		// Start before level 6's picture is there cuts nothing: the last picture is gone.
		swap.findViewById(R.id.jigsaw_start).performClick();
		assertEquals(2, swap.rl.getChildCount());
		waitForThePicture();
		swap.findViewById(R.id.jigsaw_next_linear).performClick();
		waitForThePicture();
		swap.findViewById(R.id.jigsaw_next_linear).performClick();
		// Two nexts take 6 back to 5 and then to 4, each after waiting for the previous download.
		assertEquals("[Tetris Puzzle] All In One. Level 4", shareBar());
		final File cached = new File(Environment.getExternalStorageDirectory(), "thinkingJigsaw/allinonepro/items/allinonepro/4.b");
		// Once downloaded, level 4's picture is cached on the SD card under the album's items
		// folder.
		Device.waitFor(cached::isFile);
		waitForThePicture();

		swap.findViewById(R.id.jigsaw_random).performClick();
		// The pattern accepts 1 to 9, 10 to 29 and 30 to 32, so Random must pick a level from 1 to
		// 32.
		assertTrue(shareBar().matches("\\[Tetris Puzzle\\] All In One\\. Level ([1-9]|[12][0-9]|3[0-2])"));
		waitForThePicture();
	}

	@Test
	public void aPictureThatCannotBeFetchedEndsInTheErrorMessage() throws Exception {
		assertEquals("Sorry~ There is something wrong. Please try again.", openOffline(DoJigsawActivity.class));
	}

	@Test
	public void theSettingsDialogCutsAgainOrOpensTheOtherPuzzle() {
		swap.findViewById(R.id.jigsaw_settings).performClick();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) settings.findViewById(R.id.jigsaw_difficulty_spinner)).setSelection(1);
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Difficulty 1 cuts sixteen pieces, against nine at difficulty 0, and applies at once to
		// the open level.
		assertEquals(16, swap.rl.getChildCount());

		swap.findViewById(R.id.jigsaw_settings).performClick();
		settings = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) settings.findViewById(R.id.jigsaw_mode_spinner)).setSelection(2);
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Mode 2 hands the same level, difficulty and album to DoJigsawProfessionalActivity and
		// finishes this puzzle.
		Intent sliding = shadowOf(swap).getNextStartedActivity();
		assertEquals(DoJigsawProfessionalActivity.class.getName(), sliding.getComponent().getClassName());
		assertEquals(5, sliding.getIntExtra(DoJigsawActivity.CURRENT_PIC_NO, 0));
		assertEquals(1, sliding.getIntExtra(DoJigsawActivity.CURRENT_DIFFICULTY, 0));
		assertEquals("allinonepro", sliding.getStringExtra(AlbumListActivity.ALBUM_NAME));
		assertTrue(swap.isFinishing());
	}
}
