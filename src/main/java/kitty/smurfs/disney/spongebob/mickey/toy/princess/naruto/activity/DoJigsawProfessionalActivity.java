/*
 * Runs a sliding-tile jigsaw on a square picture that is loaded from an album URL or from a copy
 * cached on external storage. A worker thread in loadImage/downImage fetches the picture and posts
 * numbered messages to handler on the UI thread: 3 shows progress, 0 and 1 update the percent, -1
 * reports a storage failure, and 2 scales the picture and builds the grid of ImageViews. picIndex
 * holds the board state that rufflePicBlocks, moveBlockToBlank, checkWin and the show methods
 * share, with the highest tile value standing for the blank. The Prev, Next and Random controls
 * stay unclickable from loadImage until message 2 arrives.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.socialize.entity.Entity;
import com.socialize.ui.actionbar.ActionBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.AlbumService;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.AsyncImageLoader;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.Constants;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.DirectoryPicker;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.Utility;

public class DoJigsawProfessionalActivity extends Activity implements OnClickListener {

	/**
	 * Number of random blank moves that rufflePicBlocks attempts; blocked or reversing moves are
	 * skipped, so fewer swaps may happen.
	 */
	protected int initRuffleLevel = 300;
	protected int rows = 3; // default setting for Easy difficulty
	protected int cols = 3;
	protected int pViewWidth = 318;
	protected int pViewHeight = 318;
	protected int picWidth = 106; // default width of each picture block
	protected int picHeight = 106; // default height of each picture block

	static final int RES_ID_BASE = 1000; // 这个是ImageView的起始资源ID，
											// 比如第9块图片
											// 它的资源ID就是RES_ID_BASE+8
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Page of the image list, passed on when this screen switches to another game mode; a zero
	 * extra becomes 1.
	 */
	private int pageNum = 1;
	/**
	 * Page captured at creation, used when returning to ImageListActivity through Back or the Home
	 * menu item.
	 */
	private int gridOriPageNum = 1;
	private int currentPicNo = 1;
	private int totalCount;
	private int currentGameMode = 0; // 0 Phit; 2 Professional
	private int currentGameDifficulty = 0; // 0-5 map to 3x3 up to 8x8 blocks;
											// other values fall back to 3x3
	private boolean isThisLevelFinished = false;
	private boolean isThisLevelFavorite = false;
	private LinearLayout jigsawLinearPrev;
	private LinearLayout jigsawLinearHome;
	private LinearLayout jigsawLinearNext;
	private ImageView jigsawImageDetail;
	protected TableLayout blocksLayout;
	private String albumName;
	private String albumDomain;
	private String prefix;
	private String albumTitle;

	private LinearLayout randomButton;
	private LinearLayout peekButton;
	private LinearLayout settingsButton;
	private LinearLayout startButton;
	private ImageView finishedImage;
	private ImageView favoriteImage;
	private boolean ifVibrate = false;
	private Vibrator vibrator;
	RelativeLayout rl;
	private TextView progressText;
	private MenuItem saveToSDMenuItem;
	private MenuItem setWallpaperMenuItem;

	/**
	 * Full-size decoded picture from downImage; the wallpaper action and the save precondition use
	 * it.
	 */
	protected Bitmap orignalPicture;
	/**
	 * Copy of orignalPicture scaled to displayWidth square; the block crops are cut from it, so
	 * its size has to cover cols*picWidth by rows*picHeight.
	 */
	protected Bitmap sourcePicture;
	/**
	 * Maps each board position to the tile it shows; tile rows*cols-1 is the blank, and
	 * picIndex[i] == i at every position means solved.
	 */
	protected int[] picIndex;
	/**
	 * Blank positions recorded during the shuffle, one per swap; demoAutoPlay and autoMoveBlock
	 * replay them from the end to undo the shuffle.
	 */
	protected List<Integer> autoSteps;
	private int displayWidth;
	private int displayHeight;
	private Context mContext = this;
	/**
	 * Last direction the blank moved while shuffling; it is not reset between shuffles, so the
	 * first move of a new shuffle still avoids reversing the last move of the previous one.
	 */
	protected String lastMoveDirect = "";
	protected boolean isGameStart = false;
	protected boolean isAutoPlay = false;
	protected boolean isMusicNeedStart = true;
	protected int ticker;
	protected String strTimeLapsed = "";
	protected Handler timerHandler;
	static final int TIME_COUNT = 1;
	static final int AUTO_PLAY = 2;
	static final int MUSIC_START = 3;

	protected int autoIdx = 0;
	private ProgressBar progressBarRound;
	/**
	 * Content length reported by the server for the current download; zero or negative means
	 * unknown, and then no percent is shown.
	 */
	int fileSize;
	int downLoadFileSize;

	private int moveSteps = 0;

	Date cd = new Date();
	/**
	 * Seeded with the creation time; used by the Random button to choose a picture number.
	 */
	Random picRandom = new Random(cd.getTime());

	/**
	 * Created on the UI thread with the activity, so messages that the download thread sends
	 * through sendMsg are handled on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
				case TIME_COUNT:
					// Percent is integer arithmetic on the byte counts, e.g. 51200 of 204800 bytes
					// gives 25%.
					if (fileSize > 0) {
						int result = downLoadFileSize * 100 / fileSize;
						progressText.setText(result + "%");
					}
					break;
				case 2:
					if (orignalPicture != null) {
						// Scaled to displayWidth on both sides, which equals pViewWidth and
						// pViewHeight from setScreenSize, so the block sizes from
						// initPicWidthHeight fit inside it.
						sourcePicture = Bitmap.createScaledBitmap(orignalPicture, displayWidth, displayWidth, false);
						jigsawImageDetail.setImageBitmap(sourcePicture);
						initPicBlocks();
					} else {
						new AlertDialog.Builder(mContext).setTitle("Error").setMessage("Sorry~ There is something wrong. Please try again.").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								hideProgress(progressBarRound, progressText);
								DoJigsawProfessionalActivity.this.finish();
							}
						}).create().show();
					}
					// Reached whether or not the load worked, so the controls disabled by
					// loadImage become usable again.
					jigsawLinearPrev.setClickable(true);
					jigsawLinearNext.setClickable(true);
					randomButton.setClickable(true);
					hideProgress(progressBarRound, progressText);
					break;
				case 3:
					// showProgress does nothing unless fileSize is positive when this message is
					// handled.
					showProgress(progressBarRound, progressText);
					break;
				case -1:
					// Sent by downImage when external storage is not mounted or is short of space;
					// confirming the dialog closes the activity.
					new AlertDialog.Builder(mContext).setTitle("SD card required").setMessage("The SD card has been removed, or your SD card has not enough space! ").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							hideProgress(progressBarRound, progressText);
							DoJigsawProfessionalActivity.this.finish();
						}
					}).create().show();
					break;
				}

			}
			super.handleMessage(msg);
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the album, picture number and difficulty from the intent extras, sizes the panels,
		// then starts loading the first picture. Mode is fixed at 2 here. Without extras, album
		// fields and prefix stay null.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.jigsaw_professional);
		// Must run before the panel heights and initPicWidthHeight, which read displayWidth and
		// pViewWidth/pViewHeight.
		setScreenSize();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		currentGameMode = 2;
		ifVibrate = settings.getBoolean("checkbox_vibrator", true);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			pageNum = this.getIntent().getExtras().getInt(ImageListActivity.PAGE_NUM);
			if (pageNum == 0) {
				pageNum = 1;
			}
			totalCount = bundle.getInt(AlbumListActivity.MAX_ALBUM_PIC_NUM);
			currentPicNo = bundle.getInt(DoJigsawActivity.CURRENT_PIC_NO);
			if (bundle.containsKey(DoJigsawActivity.CURRENT_DIFFICULTY)) {
				currentGameDifficulty = bundle.getInt(DoJigsawActivity.CURRENT_DIFFICULTY);
			} else {
				// The stored preference is a string index, parsed to an int; "2" gives a 5x5
				// board.
				currentGameDifficulty = Integer.parseInt(settings.getString("jigsaw_difficulty", "2"));
			}

			albumName = bundle.getString(AlbumListActivity.ALBUM_NAME);
			albumDomain = bundle.getString(AlbumListActivity.ALBUM_DOMAIN);
			albumTitle = bundle.getString(AlbumListActivity.ALBUM_TITLE);
			// Picture n is fetched from prefix + n + ".jpg"; downImage cuts this prefix off the
			// URL to name the cached file.
			prefix = albumDomain + "jigsaw/images/" + albumName + "/pics/";
		}

		gridOriPageNum = pageNum;
		progressBarRound = (ProgressBar) findViewById(R.id.progressDoJigsaw);
		progressText = (TextView) findViewById(R.id.progress_textview);

		jigsawImageDetail = (ImageView) findViewById(R.id.JigsawImageDetail);
		jigsawImageDetail.setVisibility(View.GONE);
		boolean isPreEnabled = false;
		boolean isNextEnabled = false;
		// Prev moves to a higher picture number and Next to a lower one, so e.g. with totalCount
		// 10, picture 1 shows only Prev, picture 10 only Next, and picture 5 both; with totalCount
		// 1 neither is shown.
		if (totalCount >= 1) {
			if (currentPicNo < totalCount && currentPicNo > 1) {
				isPreEnabled = true;
				isNextEnabled = true;
			} else if (currentPicNo > 1 && currentPicNo >= totalCount) {
				isPreEnabled = false;
				isNextEnabled = true;
			} else if (currentPicNo < totalCount && currentPicNo <= 1) {
				isPreEnabled = true;
				isNextEnabled = false;
			}
		}

		jigsawLinearPrev = (LinearLayout) findViewById(R.id.jigsaw_prev_linear);
		jigsawLinearHome = (LinearLayout) findViewById(R.id.jigsaw_home_linear);
		jigsawLinearNext = (LinearLayout) findViewById(R.id.jigsaw_next_linear);
		// The three bottom controls split the screen width into equal thirds.
		jigsawLinearPrev.getLayoutParams().width = this.getScreenWidth() / 3;
		jigsawLinearPrev.getLayoutParams().height = LayoutParams.FILL_PARENT;
		jigsawLinearHome.getLayoutParams().width = this.getScreenWidth() / 3;
		jigsawLinearHome.getLayoutParams().height = LayoutParams.FILL_PARENT;
		jigsawLinearNext.getLayoutParams().width = this.getScreenWidth() / 3;
		jigsawLinearNext.getLayoutParams().height = LayoutParams.FILL_PARENT;
		jigsawLinearPrev.setOnClickListener(this);
		jigsawLinearHome.setOnClickListener(this);
		jigsawLinearNext.setOnClickListener(this);
		if (!isPreEnabled) {
			jigsawLinearPrev.setClickable(false);
			jigsawLinearPrev.setVisibility(View.INVISIBLE);
		}
		if (!isNextEnabled) {
			jigsawLinearNext.setClickable(false);
			jigsawLinearNext.setVisibility(View.INVISIBLE);
		}

		rl = (RelativeLayout) findViewById(R.id.MovePanel);
		// The puzzle panel is made square, as tall as the screen is wide.
		rl.getLayoutParams().height = displayWidth;
		blocksLayout = (TableLayout) findViewById(R.id.img_blocks_layout);
		initJigsawInfoPanel();
		initPicWidthHeight();
		// initButtons must run before loadImage, because loadImage sets randomButton unclickable
		// and would fail on a null field.
		initButtons();
		loadImage(prefix + currentPicNo + ".jpg");
		if (ifVibrate) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
	}

	/**
	 * Undoes one shuffle step: autoSteps holds where the blank was before each shuffle swap, so
	 * swapping the current blank back into that position reverses it. The steps are used from
	 * autoIdx down to 0.
	 */
	private void autoMoveBlock() {
		int blankLoc = getBlankLocation();
		int curLoc = autoSteps.get(autoIdx);
		int moveRow = getRowIndex(curLoc);
		int moveCol = getColIndex(curLoc);
		if (picIndex[curLoc] != -1) { // 判断是否可以移动
			// 交换值
			swapPicBlockIndex(cols * moveRow + moveCol, blankLoc);
			// 刷新显示
			showPicBlock(picIndex[blankLoc], blankLoc);
			showPicBlock(picIndex[curLoc], curLoc);
		}
		// After index 0 is replayed the board is back in order, so play stops and the bottom-right
		// crop fills the blank.
		autoIdx--;
		if (autoIdx < 0) {
			isAutoPlay = false;
			isGameStart = false;
			showLastPicBlock();
		}
	}

	/*
	 * 初始化所有的数字
	 */
	private void initPicIndex() {
		// Solved order: position i holds tile i, with the blank tile in the last position.
		picIndex = new int[rows * cols];
		for (int i = 0; i < rows * cols; i++) {
			picIndex[i] = i;
		}
	}

	/*
	 * 获得空白的位置
	 */
	private int getBlankLocation() {
		// Linear search for the blank tile value rows*cols-1; returns -1 if picIndex lacks it.
		int i;
		for (i = 0; i < picIndex.length; i++) {
			if (picIndex[i] == cols * rows - 1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 判断空白是否可以向左
	 * 
	 * @param curBlank
	 * @return
	 */
	private boolean isBlankCanMoveLeft(int curBlank) {
		// Column test; e.g. on a 3x3 board position 3 is column 0, so the blank there cannot move
		// left.
		return (curBlank % cols) >= 1;
	}

	/**
	 * 判断空白是否可以向右
	 * 
	 * @param curBlank
	 * @return
	 */
	private boolean isBlankCanMoveRight(int curBlank) {
		// Position 5 on a 3x3 board is column 2, the last, so it cannot move right.
		return (curBlank % cols) < (cols - 1);
	}

	/**
	 * 判断空白是否可以向上
	 * 
	 * @param curBlank
	 * @return
	 */
	private boolean isBlankCanMoveUp(int curBlank) {
		// Row test by integer division; positions 0..cols-1 are the top row.
		return (curBlank / cols) >= 1;
	}

	/**
	 * 判断空白是否可以向下
	 * 
	 * @param curBlank
	 * @return
	 */
	private boolean isBlankCanMoveDown(int curBlank) {
		// On a 3x3 board positions 6..8 are row 2, the last, so they cannot move down.
		return (curBlank / cols) < (rows - 1);
	}

	/*
	 * 随机生成当前空白下一个交换的位置 1，没有顺序可以那么发挥； 2，可以判断上，下，左，右！
	 */
	private int getRandomNextIndex(int curIndex) {
		// Picks one of four directions, 0 right, 1 down, 2 left, 3 up; e.g. the blank at 4 on a
		// 3x3 board moving down gives 4 + 3 = 7.
		int moveIndex = ((int) (Math.random() * 1000)) % 4; // 0,1,2,3有四个state可以去
		int newIndex = curIndex;
		switch (moveIndex) {
		case 0:// 向右走
			if (isBlankCanMoveRight(curIndex)) {// 可以向右
				// A move that would reverse the previous one is refused, so consecutive shuffle
				// steps do not cancel each other.
				if (!lastMoveDirect.equalsIgnoreCase("left")) {
					lastMoveDirect = "right";
					newIndex = curIndex + 1;
				}
			}

			break;
		case 1:// 向下走
			if (isBlankCanMoveDown(curIndex)) {// 可以向下
				if (!lastMoveDirect.equalsIgnoreCase("up")) {
					lastMoveDirect = "down";
					newIndex = curIndex + cols;
				}
			}
			break;
		case 2:// 向左走
			if (isBlankCanMoveLeft(curIndex)) {// 可以向左
				if (!lastMoveDirect.equalsIgnoreCase("right")) {
					lastMoveDirect = "left";
					newIndex = curIndex - 1;
				}
			}
			break;
		case 3:// 向上走
			if (isBlankCanMoveUp(curIndex)) {// 可以向上
				if (!lastMoveDirect.equalsIgnoreCase("down")) {
					lastMoveDirect = "up";
					newIndex = curIndex - cols;
				}
			}
			break;
		default:
			newIndex = curIndex;
			break;
		}
		// Equals curIndex when the chosen move is blocked or reversing; the caller then skips the
		// swap.
		return newIndex;
	}

	/**
	 * Resets the board to solved order and stops play.
	 */
	private void restorePicBlocks() {
		isGameStart = false;
		initPicIndex();
		showAllPicBlocks();
	}

	/**
	 * 根据索引值返回它的Col位置
	 * 
	 * @param idx
	 * @return
	 */
	private int getColIndex(int idx) {
		// Example on a 4x4 board: index 9 is row 2, column 1.
		return idx % cols;
	}

	/**
	 * 根据索引值返回它的Row位置
	 * 
	 * @param idx
	 * @return
	 */
	private int getRowIndex(int idx) {
		return idx / cols;
	}

	/*
	 * 在blockIdx位置显示第idx块图片
	 * 1，idx：图片块的索引，根据它计算在原图中的位置
	 * 2，blockIdx：放置的位置
	 */
	private void showPicBlock(int idx, int blockIdx) {
		// idx is a tile value, so its row and column give where to crop in sourcePicture; blockIdx
		// gives the ImageView id where it is shown. Requires initPicBlocks to have made views for
		// the current size.
		ImageView curBlock = (ImageView) findViewById(RES_ID_BASE + blockIdx);
		int row = getRowIndex(idx);
		int col = getColIndex(idx);
		// The blank tile draws no image.
		if (idx == rows * cols - 1) {
			curBlock.setImageBitmap(null);
		} else {
			// E.g. on a 3x3 board with 106-pixel blocks, tile 5 is row 1, column 2, cropped from
			// x=212, y=106.
			curBlock.setImageBitmap(Bitmap.createBitmap(sourcePicture, picWidth * col, picHeight * row, picWidth, picHeight));
		}
	}

	private void showAllPicBlocks() {
		for (int i = 0; i < picIndex.length; i++) {
			showPicBlock(picIndex[i], i);
		}
	}

	/**
	 * This function is used to calculate the time passed
	 */
	private void runClock() {
		// Splits ticker by 120, e.g. 245 gives 2 and 5, shown as "2 Minutes 05 Seconds".
		ticker = ticker + 1;
		int min = (int) Math.floor(ticker / 120);
		int sec = ticker - (min * 120);
		strTimeLapsed = min + " Minutes " + (sec <= 9 ? "0" : "") + sec + " Seconds";
	}

	/*
	 * 对数字板数值以及界面进行交换； 真正生成算法，控制了空格的位置，根据空格位置的变化来进行值得对调
	 */
	private void rufflePicBlocks() {
		// Shuffles by moving the blank randomly from the solved state, so the result can always be
		// solved by sliding moves.
		isGameStart = false;
		initPicIndex();
		autoSteps = new ArrayList<Integer>();
		for (int i = 0; i < initRuffleLevel; i++) {
			int firstIndex = getBlankLocation();
			int secondIndex = getRandomNextIndex(firstIndex);
			// A blocked or refused move returns the same index, so no swap and no step is
			// recorded.
			if (firstIndex != secondIndex) {
				if (secondIndex < picIndex.length) {
					// 两个图片交换位置：全部放在数组里面！
					int intTemp = picIndex[firstIndex];
					picIndex[firstIndex] = picIndex[secondIndex];
					picIndex[secondIndex] = intTemp;
					// The blank position before the swap is stored so the swap can be reversed in
					// replay.
					autoSteps.add(firstIndex);
				}
			}
		}
		showAllPicBlocks();// 刷新显示
		// Move count and ticker restart with each shuffle, so the step count saved on a win is for
		// this round.
		ticker = 0;
		moveSteps = 0;
		isGameStart = true; // 游戏已经开始
	}

	private void demoAutoPlay() {
		// Replay needs a shuffle that is still in play; after a win or a restore isGameStart is
		// false and a dialog is shown instead.
		if (autoSteps == null || autoSteps.size() == 0 || isGameStart == false) {
			new AlertDialog.Builder(this).setTitle("Sorry,Please run ruffle first!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create().show();
			return;
		}
		isGameStart = false;
		isAutoPlay = true;
		// Replay starts from the last recorded swap and works back to the first.
		autoIdx = autoSteps.size() - 1;
	}

	/**
	 * Dialog with mode and difficulty spinners; the spinner positions are used directly as mode
	 * and difficulty values.
	 */
	private void showGameSettings() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View settingView = layoutInflater.inflate(R.layout.jigsaw_setting, null);
		Spinner modeSpinner = (Spinner) settingView.findViewById(R.id.jigsaw_mode_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.jigsaw_mode, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner.setAdapter(adapter);
		// Positions in R.array.jigsaw_mode match currentGameMode, which is 2 in this activity.
		modeSpinner.setSelection(currentGameMode);

		Spinner difficultySpinner = (Spinner) settingView.findViewById(R.id.jigsaw_difficulty_spinner);
		adapter = ArrayAdapter.createFromResource(this, R.array.difficulty, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		difficultySpinner.setAdapter(adapter);
		difficultySpinner.setSelection(currentGameDifficulty);

		new AlertDialog.Builder(this).setTitle(R.string.jigsaw_setting_title).setView(settingView).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Positions are read on OK only; Cancel leaves the settings unchanged.
				int modePosition = modeSpinner.getSelectedItemPosition();
				int difficultyPosition = difficultySpinner.getSelectedItemPosition();
				changeGameSettings(modePosition, difficultyPosition);
				dialog.dismiss();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * A mode change hands the same album, page, picture and difficulty to another activity and
	 * closes this one; a difficulty change alone resizes and reshuffles here.
	 */
	private void changeGameSettings(int modePosition, int difficultyPosition) {
		boolean isSettingChanged = false;
		boolean isGameModeChanged = false;
		if (currentGameMode != modePosition) {
			currentGameMode = modePosition;
			isSettingChanged = true;
			isGameModeChanged = true;
		}
		if (currentGameDifficulty != difficultyPosition) {
			currentGameDifficulty = difficultyPosition;
			initPicWidthHeight();
			isSettingChanged = true;
		}
		if (isSettingChanged) {
			initPicWidthHeight();
			if (isGameModeChanged) {
				Intent intent;
				// Mode 0 opens DoJigsawPhitActivity; any other changed value opens
				// DoJigsawActivity.
				if (currentGameMode == 0) {
					intent = new Intent(this, DoJigsawPhitActivity.class);
				} else {
					intent = new Intent(this, DoJigsawActivity.class);
				}
				intent.putExtra(AlbumListActivity.ALBUM_NAME, albumName);
				intent.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, totalCount);
				intent.putExtra(AlbumListActivity.ALBUM_DOMAIN, albumDomain);
				intent.putExtra(AlbumListActivity.ALBUM_TITLE, albumTitle);
				intent.putExtra(ImageListActivity.PAGE_NUM, pageNum);
				intent.putExtra(DoJigsawActivity.CURRENT_PIC_NO, currentPicNo);
				intent.putExtra(DoJigsawActivity.CURRENT_DIFFICULTY, currentGameDifficulty);
				startActivity(intent);
				finish();
				return;
			} else if (sourcePicture != null) {
				// The grid is rebuilt for the new size before the shuffle, because
				// showAllPicBlocks looks up views by id and the new ids must exist. While the
				// picture loads, message 2 builds it at the new size.
				initPicBlocks();
				initJigsawInfoPanel();
				rufflePicBlocks();
			}
		}
	}

	protected void initJigsawInfoPanel() {
	}

	/**
	 * Wires the four toolbar buttons; Start and Peek do nothing until a picture has loaded.
	 */
	private void initButtons() {
		startButton = (LinearLayout) findViewById(R.id.jigsaw_start);
		settingsButton = (LinearLayout) findViewById(R.id.jigsaw_settings);
		peekButton = (LinearLayout) findViewById(R.id.jigsaw_peek);
		randomButton = (LinearLayout) findViewById(R.id.jigsaw_random);
		startButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sourcePicture != null) {
					rufflePicBlocks();
				}
			}
		});
		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showGameSettings();
			}
		});

		peekButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sourcePicture != null) {
					AlertDialog.Builder builders = new AlertDialog.Builder(DoJigsawProfessionalActivity.this);
					View convertView = LayoutInflater.from(DoJigsawProfessionalActivity.this).inflate(R.layout.jigsaw_peek, null);
					ImageView iv = (ImageView) convertView.findViewById(R.id.jigsaw_peek_image);
					iv.setImageBitmap(sourcePicture);
					builders.setView(convertView);
					builders.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builders.show();
				}

			}
		});

		randomButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picks a number from 1 to totalCount, e.g. 1..20 for 20 pictures; nextInt throws
				// IllegalArgumentException if totalCount is not positive.
				currentPicNo = picRandom.nextInt(totalCount) + 1;
				loadImage(prefix + currentPicNo + ".jpg");
				// Only visibility changes here: Prev and Next stay off until message 2.
				if ((currentPicNo > 1) && (currentPicNo < totalCount)) {
					jigsawLinearPrev.setClickable(false);
					jigsawLinearPrev.setVisibility(View.VISIBLE);
					jigsawLinearNext.setClickable(false);
					jigsawLinearNext.setVisibility(View.VISIBLE);
				} else if (currentPicNo <= 1) {
					jigsawLinearPrev.setClickable(false);
					jigsawLinearPrev.setVisibility(View.VISIBLE);
					jigsawLinearNext.setClickable(false);
					jigsawLinearNext.setVisibility(View.INVISIBLE);
				} else if (currentPicNo >= totalCount) {
					jigsawLinearPrev.setClickable(false);
					jigsawLinearPrev.setVisibility(View.INVISIBLE);
					jigsawLinearNext.setClickable(false);
					jigsawLinearNext.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Swaps two entries of picIndex only; the views are redrawn by the caller.
	 */
	private void swapPicBlockIndex(int curLoc, int blankLoc) {
		// 交换值
		int temp = picIndex[curLoc];
		picIndex[curLoc] = picIndex[blankLoc];
		picIndex[blankLoc] = temp;
	}

	/*
	 * 在最后一个位置显示最后一块图片，补全整张图
	 */
	private void showLastPicBlock() {
		// The blank view is the last id, RES_ID_BASE + rows*cols - 1, and gets the bottom-right
		// crop of the picture.
		ImageView curBlock = (ImageView) findViewById(RES_ID_BASE + rows * cols - 1);
		curBlock.setImageBitmap(Bitmap.createBitmap(sourcePicture, (cols - 1) * picWidth, (rows - 1) * picHeight, picWidth, picHeight));
	}

	/**
	 * Once a round is solved, stops play, completes the picture and saves the finished level with
	 * its move count.
	 */
	private void checkWin() {
		boolean isWin = true;
		// The last position is skipped: if the first rows*cols-1 positions hold their own tiles,
		// the blank must be in the last.
		for (int i = 0; i < picIndex.length - 1; i++) {
			if (picIndex[i] != i) {
				isWin = false;
			}
		}
		if (isWin) {
			isGameStart = false;
			showLastPicBlock();
			isThisLevelFinished = true;
			// Recorded under the picture number and difficulty; loadImage later reads this to set
			// isThisLevelFinished.
			new AlbumService(this).saveFinishedLevel(String.valueOf(currentPicNo), String.valueOf(currentGameDifficulty), moveSteps);
			showToast("You finished this level in " + moveSteps + " steps.");
		}
	}

	/**
	 * 点击后的动态游戏效果；左边、右边、上边、下边逻辑控制是基础；
	 * 
	 * @param v 被点击的图片块
	 */
	private void moveBlockToBlank(View v) {
		// Handles a tap on a block: only a block directly beside the blank, in the same row or
		// column, swaps with it.
		if (!isGameStart) {
			return;
		}
		// 1，得到当前点击位置的索引
		int curLoc = v.getId() - RES_ID_BASE;// 0到rows*cols-1的范围值
		// Tapping the blank itself does nothing.
		if (picIndex[curLoc] < rows * cols - 1) { // 点击的不是空白块
			// 2,判断是否可以移动
			int moveRow = getRowIndex(curLoc);
			int moveCol = getColIndex(curLoc);
			// && binds tighter than ||, so the test below means same row and one column apart, or
			// same column and one row apart; e.g. on 3x3 with the blank at 4, position 1 moves but
			// diagonal 0 does not.
			int blankLoc = getBlankLocation();
			int blankRow = getRowIndex(blankLoc);
			int blankCol = getColIndex(blankLoc);
			// 这2句话里面包含了进行左右以及上下移动的逻辑判断
			if (((moveCol == blankCol + 1) || (moveCol == blankCol - 1)) && (moveRow == blankRow) || (((moveRow == blankRow + 1) || (moveRow == blankRow - 1)) && (moveCol == blankCol))) {
				// 3,交换数值
				swapPicBlockIndex(curLoc, blankLoc);
				// 4,刷新界面显示
				showPicBlock(picIndex[blankLoc], blankLoc);
				showPicBlock(picIndex[curLoc], curLoc);
				// Counts only moves that swapped.
				moveSteps++;
				if (ifVibrate) {
					vibrator.vibrate(50);
				}
				// Checked after each move, so the win is detected on the move that completes the
				// board.
				checkWin();
			}
		}
	}

	/*
	 * 如何进行初始化图片块？
	 * 1，先清空当前所有的Layout布局：完全是一个新new的处理机制
	 * 2，初始化每个图片快，它的图片以及当前位置
	 */
	@SuppressWarnings("deprecation")
	private void initPicBlocks() {
		// Rebuilds the grid for the current rows and cols from sourcePicture, which must be
		// non-null. Blocks start in solved order with the last block showing its picture; play
		// starts only with a shuffle.
		blocksLayout.removeAllViewsInLayout();
		blocksLayout.setVisibility(View.VISIBLE);
		rl.setBackgroundColor(getResources().getColor(R.color.red));
		TableRow.LayoutParams lpBlock = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < rows; i++) {
			TableRow curRow = new TableRow(this);
			for (int j = 0; j < cols; j++) {
				ImageView curView = new ImageView(this);
				// Row-major ids, e.g. row 1, column 2 of a 3x3 board gets RES_ID_BASE + 5.
				curView.setId(RES_ID_BASE + cols * i + j);// 得到当前的index
				curView.setLayoutParams(lpBlock); // 设置布局大小
				// Crops are picWidth by picHeight; integer block sizes leave any leftover pixels
				// on the right and bottom unused.
				curView.setImageBitmap(Bitmap.createBitmap(sourcePicture, j * picWidth, i * picHeight, picWidth, picHeight));
				// 点击事件的处理
				curView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							moveBlockToBlank(v);
						}
					});
				curRow.addView(curView);
			}
			blocksLayout.addView(curRow);
		}

	}

	@Override
	public void onClick(View v) {
		// Bottom controls are told apart by their view tags; Prev raises the picture number and
		// Next lowers it.
		if ("jigsawBottomPrev".equals(v.getTag())) {
			// 上一个
			if (currentPicNo + 1 <= totalCount) {
				this.currentPicNo++;
				// The old scaled picture is recycled before loading; loadImage nulls sourcePicture
				// so Start and Peek skip it meanwhile.
				if (sourcePicture != null && !sourcePicture.isRecycled()) {
					sourcePicture.recycle();
				}
				loadImage(prefix + currentPicNo + ".jpg");
				findViewById(R.id.jigsaw_next_linear).setVisibility(View.VISIBLE);
				findViewById(R.id.jigsaw_next_linear).setClickable(false);
				if ((currentPicNo + 1) > totalCount) {
					v.setVisibility(View.INVISIBLE);
					v.setClickable(false);
				}
			}
		}
		// Save and wallpaper items are enabled only when this picture was finished; the menu must
		// have been created for these fields to be set.
		if ("jigsawBottomHome".equals(v.getTag())) {
			this.openOptionsMenu();
			if (!isThisLevelFinished) {
				saveToSDMenuItem.setEnabled(false);
				setWallpaperMenuItem.setEnabled(false);
			} else {
				saveToSDMenuItem.setEnabled(true);
				setWallpaperMenuItem.setEnabled(true);
			}
		}

		if ("jigsawBottomNext".equals(v.getTag())) {
			// 下一个
			if ((currentPicNo - 1) >= 1) {
				this.currentPicNo--;
				if (sourcePicture != null && !sourcePicture.isRecycled()) {
					sourcePicture.recycle();
				}
				loadImage(prefix + currentPicNo + ".jpg");
				findViewById(R.id.jigsaw_prev_linear).setVisibility(View.VISIBLE);
				findViewById(R.id.jigsaw_prev_linear).setClickable(false);
				if ((currentPicNo - 1) < 1) {
					v.setVisibility(View.INVISIBLE);
					v.setClickable(false);
				}
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();

	}

	/**
	 * Difficulty 0..5 gives 3x3 to 8x8; any other value falls back to 3x3. Block size is the panel
	 * size divided by the count, e.g. 720 / 5 = 144 pixels.
	 */
	private void initPicWidthHeight() {
		if (currentGameDifficulty == 0) {
			rows = 3;
			cols = 3;
		} else if (currentGameDifficulty == 1) {
			rows = 4;
			cols = 4;
		} else if (currentGameDifficulty == 2) {
			rows = 5;
			cols = 5;
		} else if (currentGameDifficulty == 3) {
			rows = 6;
			cols = 6;
		} else if (currentGameDifficulty == 4) {
			rows = 7;
			cols = 7;
		} else if (currentGameDifficulty == 5) {
			rows = 8;
			cols = 8;
		} else {
			rows = 3;
			cols = 3;
		}
		// Truncating division keeps rows*picHeight and cols*picWidth within the panel, e.g. 718 /
		// 5 = 143, total 715.
		picHeight = pViewHeight / rows;
		picWidth = pViewWidth / cols;
	}

	/**
	 * Hides both progress views; also called from the error dialogs before the activity closes.
	 */
	private void hideProgress(final ProgressBar progressBar, final TextView progressText) {
		if (progressBar.getVisibility() != View.GONE) {
			progressBar.setVisibility(View.GONE);
		}
		if (progressText.getVisibility() != View.GONE) {
			progressText.setVisibility(View.GONE);
		}
	}

	/**
	 * Without a known size there is no percent to show, so the views stay hidden.
	 */
	private void showProgress(final ProgressBar progressBar, final TextView progressText) {
		if (fileSize > 0) {
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			if (progressText.getVisibility() != View.VISIBLE) {
				progressText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Clears the board, reads the finished state for the picture number, then downloads or reads
	 * the picture on a new thread; the result reaches the UI through handler message 2.
	 */
	protected void loadImage(String currentUrl) {
		// Prev/Next and Random are disabled until message 2 arrives. This stops a second load
		// from starting while a download is running.
		jigsawLinearPrev.setClickable(false);
		jigsawLinearNext.setClickable(false);
		randomButton.setClickable(false);
		// Start, Peek and a new difficulty wait for this picture; the last one may be recycled.
		sourcePicture = null;
		blocksLayout.removeAllViewsInLayout();
		blocksLayout.setVisibility(View.GONE);
		moveSteps = 0;
		// A level counts as finished when AlbumService has a record for this picture number.
		isThisLevelFinished = new AlbumService(this).getFinishedPicByName(String.valueOf(currentPicNo)) != null;
		initJigsawInfoPanel();
		Thread fileThread = new Thread() {
			public void run() {
				// downImage wraps any failure in RuntimeException. Then there is no picture, and
				// message 2 shows the error instead of the last picture.
				try {
					downImage(currentUrl);
				} catch (Exception e) {
					e.printStackTrace();
					orignalPicture = null;
					sendMsg(2);
				}
			}
		};
		fileThread.start();
		// Points the social action bar at this picture's URL and a title built from the album
		// title and level number.
		ActionBarView socializeActionBarView = (ActionBarView) findViewById(R.id.socializeActionBar3);
		socializeActionBarView.setEntity(Entity.newInstance(prefix + currentPicNo + ".jpg", "[Tetris Puzzle] " + albumTitle + ". Level " + currentPicNo));
		socializeActionBarView.refresh();
	}

	/**
	 * Runs on the worker thread. Uses the cached copy when it exists and decodes; otherwise
	 * streams the URL into the cache file and decodes that file. Stores the bitmap in
	 * orignalPicture and sends message 2.
	 */
	public Bitmap downImage(String currentUrl) throws IOException {
		// Asks the UI thread to show progress; showProgress uses fileSize as it is when the
		// message is handled.
		sendMsg(3);
		InputStream is = null;
		int numread;
		byte[] buf = new byte[1024];
		File myFilePath;
		File myFile;
		FileOutputStream fos = null;
		Bitmap bm;
		File sdcardDir = Environment.getExternalStorageDirectory();
		boolean sdcardCanReadAndWrite = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		try {
			// Cache name is the part of the URL between prefix and ".jpg" plus ".b", e.g. prefix +
			// "7.jpg" gives "7.b".
			String picName = currentUrl.substring(prefix.length(), currentUrl.length() - ".jpg".length()) + ".b";
			String filePath = Utility.initFilePath(sdcardDir, 3, albumName);
			// Cache lookup under the album folder in external storage.
			if (!Utility.isImageExistsInSD(sdcardDir, this.albumName, 3, picName)) {
				URL url = new URL(currentUrl);
				final URLConnection conn = url.openConnection();
				conn.setReadTimeout(Constants.CONN_TIME_OUT); // 超时时间
				conn.setConnectTimeout(Constants.CONN_TIME_OUT);
				conn.connect();
				is = conn.getInputStream();
				// getContentLength returns -1 when the length is unknown, which turns the percent
				// updates off.
				this.fileSize = conn.getContentLength();
				if (is == null) {
					throw new RuntimeException("stream is null");
				}

				if (fileSize > 0) {
					sendMsg(0);
				}
				// Without mounted storage with enough space no output file is opened and -1 is
				// sent.
				if (sdcardCanReadAndWrite && Utility.ifSdHasEnoughStorage()) {
					myFilePath = new File(filePath);
					if (!myFilePath.exists()) {
						myFilePath.mkdirs();
					}
					myFile = new File(filePath + File.separator + picName);
					if (!myFile.exists()) {
						myFile.createNewFile();
					}
					fos = new FileOutputStream(filePath + File.separator + picName);
				} else {
					sendMsg(-1);
				}
				downLoadFileSize = 0;
				// Reads in 1 KB chunks; storage is checked again per chunk, and a failed check
				// sends -1 and stops the copy.
				while ((numread = is.read(buf)) != -1) {
					if (sdcardCanReadAndWrite && Utility.ifSdHasEnoughStorage()) {
						fos.write(buf, 0, numread);
						downLoadFileSize += numread;
						if (fileSize > 0) {
							sendMsg(TIME_COUNT);
						}
					} else {
						sendMsg(-1);
						break;
					}
				}
				// The picture is decoded from the written file, not from the stream.
				bm = BitmapFactory.decodeFile(filePath + File.separator + picName);
			} else {
				// A cached file that does not decode is deleted and downloaded again by the branch
				// below.
				bm = Utility.ReadFileFromSd(sdcardDir, this.albumName, 3, picName);
				if (bm == null) {
					Utility.removeFromSDCard(sdcardDir, this.albumName, 3, picName);
					URL url = new URL(currentUrl);
					final URLConnection conn = url.openConnection();
					conn.setReadTimeout(Constants.CONN_TIME_OUT); // 超时时间
					conn.setConnectTimeout(Constants.CONN_TIME_OUT);
					conn.connect();
					is = conn.getInputStream();
					this.fileSize = conn.getContentLength();
					if (is == null) {
						throw new RuntimeException("stream is null");
					}

					if (fileSize > 0) {
						sendMsg(0);
					}
					if (sdcardCanReadAndWrite && Utility.ifSdHasEnoughStorage()) {
						myFilePath = new File(filePath);
						if (!myFilePath.exists()) {
							myFilePath.mkdirs();
						}
						myFile = new File(filePath + File.separator + picName);
						if (!myFile.exists()) {
							myFile.createNewFile();
						}
						fos = new FileOutputStream(filePath + File.separator + picName);
					} else {
						sendMsg(-1);
					}
					downLoadFileSize = 0;
					while ((numread = is.read(buf)) != -1) {
						if (sdcardCanReadAndWrite && Utility.ifSdHasEnoughStorage()) {
							fos.write(buf, 0, numread);
							downLoadFileSize += numread;
							if (fileSize > 0) {
								sendMsg(TIME_COUNT);
							}
						} else {
							sendMsg(-1);
							break;
						}
					}
					bm = BitmapFactory.decodeFile(filePath + File.separator + picName);
				}
			}
			if (bm != null) {
				// The previous full picture is recycled only when it is a different bitmap from
				// the new one.
				if (orignalPicture != null && !orignalPicture.isRecycled() && orignalPicture != bm) {
					orignalPicture.recycle();
					orignalPicture = null;
					System.gc();
				}
				orignalPicture = bm;
			}
			// Sent even when bm is null; message 2 then uses whatever orignalPicture holds.
			sendMsg(2);
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapped so the thread in loadImage can catch it and send message 2 with no picture.
			throw new RuntimeException(e);
		} finally {
			// Both streams are closed on success and on failure; close errors are only printed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
	}

	/**
	 * Queues a message with the given code to handler, so the UI work runs on the UI thread.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private void showToast(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		// Only the first Back press is handled; repeats and other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// While the image list has not finished loading, it is started again with CLEAR_TOP
			// and the original page.
			if (!ImageListActivity.isFinishLoading) {
				Intent intent = new Intent(this, ImageListActivity.class);
				intent.putExtra(AlbumListActivity.ALBUM_NAME, albumName);
				intent.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, totalCount);
				intent.putExtra(AlbumListActivity.ALBUM_DOMAIN, albumDomain);
				intent.putExtra(AlbumListActivity.ALBUM_TITLE, albumTitle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ImageListActivity.PAGE_NUM, gridOriPageNum);
				startActivity(intent);
				finish();
			} else {
				this.finish();
				res = super.onKeyDown(keyCode, event);
			}
		} else {
			res = false;
		}
		return res;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.jigsaw_menu, menu);
		// Kept so the Home control can enable or disable them before the menu shows.
		saveToSDMenuItem = menu.findItem(R.id.jigsaw_save);
		setWallpaperMenuItem = menu.findItem(R.id.jigsaw_set_wallpaper);
		return true;
	}

	protected void setWallpaperReloadBitmap() {
		// Uses the full-size picture, not the scaled copy.
		if (orignalPicture != null) {
			try {
				setWallpaper(orignalPicture);
				showToast("Set wallpaper success.");
			} catch (Exception e) {
				e.printStackTrace();
				showToast("Set wallpaper failed.");
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		// Unknown items return false so the framework can handle them.
		switch (item.getItemId()) {
		case R.id.jigsaw_home:
			Intent intent = new Intent(this, ImageListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(AlbumListActivity.ALBUM_NAME, albumName);
			intent.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, totalCount);
			intent.putExtra(AlbumListActivity.ALBUM_DOMAIN, albumDomain);
			intent.putExtra(AlbumListActivity.ALBUM_TITLE, albumTitle);
			intent.putExtra(ImageListActivity.PAGE_NUM, gridOriPageNum);
			startActivity(intent);
			finish();
			break;

		case R.id.jigsaw_save:
			saveToSD();
			break;
		case R.id.jigsaw_set_wallpaper:
			this.setWallpaperReloadBitmap();
			break;
		case R.id.jigsaw_setting:
			Intent settingIntent = new Intent(this, PreferenceFromXml.class);
			settingIntent.putExtra(ImageListActivity.PAGE_NUM, gridOriPageNum);
			settingIntent.putExtra(AlbumListActivity.ALBUM_NAME, albumName);
			settingIntent.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, totalCount);
			settingIntent.putExtra(AlbumListActivity.ALBUM_DOMAIN, albumDomain);
			settingIntent.putExtra(AlbumListActivity.ALBUM_TITLE, albumTitle);
			startActivity(settingIntent);
			break;
		case R.id.jigsaw_more_jigsaws:
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setData(Uri.parse("market://search?q=pub:Example+Games"));
			startActivity(installIntent);
			break;
		default:
			res = false;
		}
		return res;
	}

	private void saveToSD() {
		// Saving needs a finished level and a loaded picture; the picker returns its result to
		// onActivityResult.
		if (this.isThisLevelFinished && this.orignalPicture != null) {
			Intent intent = new Intent(this, DirectoryPicker.class);
			intent.putExtra(DirectoryPicker.FILE_NAME, String.valueOf(currentPicNo));
			intent.putExtra(AlbumListActivity.ALBUM_NAME, this.albumName);
			intent.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, this.totalCount);
			intent.putExtra(AlbumListActivity.ALBUM_DOMAIN, this.albumDomain);
			intent.putExtra(AlbumListActivity.ALBUM_TITLE, this.albumTitle);
			startActivityForResult(intent, 0); /* 启动 */
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK reads the chosen folder from the "M_DIR" extra; RESULT_CANCELED shows the
		// failure toast.
		switch (resultCode) {
		// 得到新建的Dir_String
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			String savedDir = bundle.getString("M_DIR");
			Toast toast = Toast.makeText(getApplicationContext(), "The pic has been saved to " + savedDir + ".", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			// An icon is added at the front of the toast's default view, which is cast to
			// LinearLayout.
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView toastIcon = new ImageView(getApplicationContext());
			toastIcon.setImageResource(R.drawable.save_success);
			toastView.addView(toastIcon, 0);
			toast.show();
			break;
		case RESULT_CANCELED:
			toast = Toast.makeText(getApplicationContext(), "Save failed. Something was wrong. Make sure you have the permission to write files to your SD card(the directory you choose).", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toastView = (LinearLayout) toast.getView();
			toastIcon = new ImageView(getApplicationContext());
			toastIcon.setImageResource(R.drawable.save_failed);
			toastView.addView(toastIcon, 0);
			toast.show();
			break;
		default:
			break;
		}
	}

	protected void setScreenSize() {
		// The puzzle area is a square as wide as the screen, so pViewWidth and pViewHeight both
		// take the width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		pViewWidth = dm.widthPixels;
		pViewHeight = dm.widthPixels;
		displayHeight = dm.heightPixels - 70;
	}

	/**
	 * Read again from the display instead of using displayWidth, but gives the same width.
	 */
	protected int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
