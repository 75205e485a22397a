/*
 * Runs a drag-to-swap jigsaw game on one album picture. The picture is fetched on a worker thread,
 * either from the external-storage cache or over HTTP, and passed back to the UI thread through
 * the handler's message codes. It is scaled to a square as wide as the screen and cut into a
 * rows-by-cols grid of tiles, which are shuffled into random cells tracked in hmR by cell key.
 * Dragging a tile onto another cell swaps the two, and checkOK compares each tile's view id with
 * its cell to detect completion, which is recorded through AlbumService. initBottomClickButton
 * must run before loadImage, because loadImage uses randomButton.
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.scrolltab.ScrollableTabActivity;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.AlbumService;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.AsyncImageLoader;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.Constants;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.DirectoryPicker;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.Utility;

public class DoJigsawActivity extends Activity implements OnTouchListener,
		OnClickListener {

	public static String ALBUM_TOTAL_COUNT = "albumTotalCount";

	/**
	 * Intent extra key for the 1-based picture number, read in onCreate and passed on when the
	 * game mode changes.
	 */
	public static String CURRENT_PIC_NO = "currentPicNo";

	/**
	 * Intent extra key for the difficulty index; when present it overrides the stored preference
	 * in onCreate.
	 */
	public static String CURRENT_DIFFICULTY = "currentDifficulty";
	
	private String albumName;

	private String albumDomain;

	private String albumTitle;

	/**
	 * Folder URL for the album's pictures, built in onCreate. A picture's URL is prefix + number +
	 * ".jpg", and downImage strips prefix from that URL to name the cache file.
	 */
	private String prefix;
	
	private int totalPage;

	private int totalCount;

	private MenuItem setWallpaperMenuItem;

	private MenuItem saveToSDMenuItem;

	private int displayWidth;

	private int displayHeight;

	private ImageView jigsawImageDetail;

	private LinearLayout jigsawLinearPrev;

	private LinearLayout jigsawLinearNext;

	private LinearLayout jigsawLinearHome;

	/**
	 * Panel that holds the progress views, the whole picture or the tiles, one set at a time;
	 * loadImage, message 2 and initPicBlocks each empty it before adding their own views.
	 */
	RelativeLayout rl;
	
	private ProgressBar progressBarRound; 
	
	private TextView progressText;

	/**
	 * True only between a shuffle and a solved board; onTouch ignores all events while it is
	 * false.
	 */
	private boolean startGame = false;
	
	/**
	 * Counts drops that moved a tile to a different cell; reset by loadImage and by each shuffle.
	 */
	private int moveSteps = 0;
	
	/**
	 * Fetched in onCreate only when ifVibrate is true; onTouch checks ifVibrate before using it.
	 */
	private Vibrator vibrator;
	
	int MAXLevel = Constants.MAX_LEVEL;

	/**
	 * Grid size; initPicWidthHeight overwrites these from the difficulty before any tile is cut.
	 */
	int rows = 3;

	int cols = 3;

	/**
	 * Tile size in pixels, board side divided by rows or cols. For example, a 480-pixel-wide
	 * screen at difficulty 2 (5x5) gives 96.
	 */
	int picHeight = 106;

	int picWidth = 106;

	/**
	 * Tile's left and top margin, captured at ACTION_DOWN and reused by ACTION_MOVE and ACTION_UP.
	 */
	private int picX;

	private int picY;

	/**
	 * The tile whose solved place is row i, column j gets view id RES_ID_BASE + cols*i + j. A tile
	 * is therefore home when its id minus its cell key equals this base.
	 */
	int RES_ID_BASE = 1000;

	/**
	 * Board side in pixels; setScreenSize sets both to the screen width, which makes the board
	 * square.
	 */
	int pViewHeight = 318;

	int pViewWidth = 318;

	/**
	 * Largest left or top margin that keeps a dragged tile inside the board; set by
	 * initPicWidthHeight.
	 */
	private int maxX;

	private int maxY;

	Date cd = new Date();

	/**
	 * Both shuffle generators are seeded from the creation time, with different seeds for rows and
	 * columns; picRandom picks the picture for the Random button.
	 */
	Random mixRX = new Random(cd.getTime());

	Random mixRY = new Random(cd.getTime() / 35);

	Random picRandom = new Random(cd.getTime());

	/**
	 * Board state, mapping cell key cols*row+col to the tile ImageView now in that cell.
	 * initPicBlocks fills every key once, each drop in onTouch rewrites two entries, and checkOK
	 * reads them all.
	 */
	HashMap<Integer, ImageView> hmR = new HashMap<Integer, ImageView>();

	/**
	 * Raw screen coordinates of the finger at ACTION_DOWN. Raw values are used so that the offset
	 * does not shift as the tile moves under the finger.
	 */
	private float oldX;

	private float oldY;

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	/**
	 * Square copy, scaled to the screen width, that tiles are cut from. loadImage sets it to null
	 * while a picture loads, and Start, Peek and the difficulty change all test for that.
	 */
	protected Bitmap sourcePicture;

	/**
	 * Decoded picture at its stored size. It is written on the download thread and read by message
	 * 2, the wallpaper action and saveToSD.
	 */
	protected Bitmap orignalPicture;

	/**
	 * Page of the picture grid in ImageListActivity; a zero value from the intent is replaced by
	 * 1.
	 */
	private int pageNum = 1;

	/**
	 * Copy of the page taken in onCreate and sent back when returning to ImageListActivity.
	 */
	private int gridOriPageNum = 1;

	private int currentPicNo = 1;

	/**
	 * Position in the mode spinner. onCreate sets 1; picking 0 opens DoJigsawPhitActivity instead.
	 */
	private int currentGameMode = 0;

	/**
	 * Difficulty index that initPicWidthHeight maps to 3x3 through 8x8 for 0 to 5; any other value
	 * falls back to 3x3.
	 */
	private int currentGameDifficulty = 0;
	
	/**
	 * True when AlbumService has a record for this picture or the board was just solved. It gates
	 * saveToSD and enables the save and wallpaper menu items.
	 */
	private boolean isThisLevelFinished = false;
	
	private LinearLayout startButton;
	
	private LinearLayout settingsButton;
	
	private LinearLayout peekButton;
	
	private LinearLayout randomButton;
	
	private boolean ifVibrate = false;
	
	private Context mContext = this;

	/**
	 * Created on the UI thread, so every view change the download thread asks for runs here. The
	 * codes are -1 for a storage problem, 0 and 1 for progress, 2 for a finished load and 3 for
	 * the start of a load.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// SD card missing or full
				case -1:
					// Storage missing or full: pressing OK hides the progress views and closes the
					// activity.
					new AlertDialog.Builder(mContext)
								.setTitle("SD card required")
								.setMessage(
										"The SD card has been removed, or your SD card has not enough space! ")
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												hideProgress(progressBarRound,
														progressText);
												finish();
											}

										}).create().show();
					break;
				// Percent from the shared counters written by the download thread; for example,
				// 51200 of 204800 bytes shows 25%. Nothing is shown when the server gave no
				// length.
				case 0:
				case 1:
					if (fileSize > 0) {
						int result = downLoadFileSize * 100 / fileSize;
						progressText.setText(result + "%");
					}
					break;
				case 2:
					// Scales to a displayWidth square without filtering, so a 640x480 picture on a
					// 480-wide screen becomes 480x480 and is stretched. The picture then replaces
					// the progress views in the panel.
					if (orignalPicture != null) {
						sourcePicture = Bitmap.createScaledBitmap(
								orignalPicture, displayWidth, displayWidth, false);
						jigsawImageDetail.setImageBitmap(sourcePicture);
						rl.removeAllViews();
						rl.addView(jigsawImageDetail);
					} else {
						// No picture is available: pressing OK closes the activity.
						new AlertDialog.Builder(mContext)
									.setTitle("Error")
									.setMessage(
											"Sorry~ There is something wrong. Please try again.")
									.setPositiveButton(R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													hideProgress(progressBarRound,
															progressText);
													finish();
												}

											}).create().show();

					}
					// Re-enables the bottom bar and Random that loadImage disabled. Only clickability
					// changes here; visibility stays as set by the navigation handlers.
					jigsawLinearPrev.setClickable(true);
					jigsawLinearNext.setClickable(true);
					randomButton.setClickable(true);
					hideProgress(progressBarRound,
							progressText);
					break;
				case 3:
					// downImage sends code 3 before any I/O. At that point fileSize still holds
					// the previous download's length, and showProgress shows nothing unless it is
					// positive.
					showProgress(progressBarRound,
							progressText);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sets up the full-screen layout, reads the difficulty and vibration preferences and the album
	 * data from the intent, sizes the views to the screen and starts the first load. Order
	 * matters: setScreenSize must run before initPicWidthHeight, and initBottomClickButton before
	 * loadImage.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.jigsaw);

		setScreenSize();
		//init static game parameters
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Mode 1 is this activity's own entry in the settings mode spinner.
		currentGameMode = 1;
		// The preference stores the difficulty index as a string, so it is parsed here.
		currentGameDifficulty = Integer.parseInt(settings.getString("jigsaw_difficulty", "2"));
		ifVibrate = settings.getBoolean("checkbox_vibrator", true);
		// get params from last activity
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			pageNum = getIntent().getExtras().getInt(
					ImageListActivity.PAGE_NUM);
			if (pageNum == 0) {
				pageNum = 1;
			}

			totalCount = bundle.getInt(AlbumListActivity.MAX_ALBUM_PIC_NUM);

			// getInt returns 0 when the key is absent.
			currentPicNo = getIntent().getExtras().getInt(CURRENT_PIC_NO);
			
			if (bundle.containsKey(CURRENT_DIFFICULTY)) {
				currentGameDifficulty = bundle.getInt(CURRENT_DIFFICULTY);
			} else {
				currentGameDifficulty = Integer.parseInt(settings.getString("jigsaw_difficulty", "2"));
			}
			
			albumName = bundle.getString(AlbumListActivity.ALBUM_NAME);

			albumDomain = bundle.getString(AlbumListActivity.ALBUM_DOMAIN);

			albumTitle = bundle.getString(AlbumListActivity.ALBUM_TITLE);

			// Base folder for this album's pictures; numbered .jpg names are appended to it.
			prefix = albumDomain + "jigsaw/images/"
					+ albumName + "/pics/";
		}

		gridOriPageNum = pageNum;

		progressBarRound = (ProgressBar) findViewById(R.id.progressDoJigsaw);
		
		progressText = (TextView) findViewById(R.id.progress_textview);
		
		jigsawImageDetail = (ImageView) findViewById(R.id.JigsawImageDetail);
		// The picture view is a square as wide as the screen.
		jigsawImageDetail
				.getLayoutParams().width = getScreenWidth();
		jigsawImageDetail
				.getLayoutParams().height = getScreenWidth();

		// init bottom bar
		boolean isPreEnabled = false;
		boolean isNextEnabled = false;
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
		// The three bottom-bar buttons each take a third of the screen width.
		jigsawLinearPrev.getLayoutParams()
				.width = getScreenWidth() / 3;
		jigsawLinearPrev.getLayoutParams().height = LayoutParams.FILL_PARENT;
		jigsawLinearHome.getLayoutParams()
				.width = getScreenWidth() / 3;
		jigsawLinearHome.getLayoutParams().height = LayoutParams.FILL_PARENT;
		jigsawLinearNext.getLayoutParams()
				.width = getScreenWidth() / 3;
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

		// init paintings
		rl = (RelativeLayout) findViewById(R.id.MovePanel);

		// Sets rows, cols, tile size and drag limits from the difficulty; needs the board size
		// from setScreenSize.
		initPicWidthHeight();
		
		initJigsawInfoPanel();
		
		// Must come before loadImage, which makes randomButton unclickable.
		initBottomClickButton();

		loadImage(prefix + currentPicNo + ".jpg");
		
		if (ifVibrate) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
	}

	/**
	 * Clears the board and shows progress, disables prev, next and random until message 2 arrives,
	 * drops the last picture, and resets the step count before the download thread starts.
	 */
	protected void loadImage(final String currentUrl) {
		// set buttons
		jigsawLinearPrev.setClickable(false);
		jigsawLinearNext.setClickable(false);
		randomButton.setClickable(false);
		// Start, Peek and a new difficulty wait for this picture; the last one may be recycled.
		sourcePicture = null;
		rl.removeAllViews();
		rl.addView(progressBarRound);
		rl.addView(progressText);
		
		//clear steps
		moveSteps = 0;
		// Any saved record for this picture number counts as finished, which enables save and
		// wallpaper.
		isThisLevelFinished = new AlbumService(this).getFinishedPicByName(String.valueOf(currentPicNo)) != null;
		initJigsawInfoPanel();
		// download image
		new Thread() {
			public void run() {
				try {
					downImage(currentUrl);
				} catch (Exception e) {
					e.printStackTrace();
					// No picture: message 2 shows the error instead of the last picture.
					orignalPicture = null;
					sendMsg(2);
				}
			}
		}.start();
		
		// Points the social action bar at this picture's URL, with a title that includes the album
		// title and picture number.
		ActionBarView socializeActionBarView = (ActionBarView) findViewById(R.id.socializeActionBar2);
		socializeActionBarView.setEntity(Entity.newInstance(prefix + currentPicNo + ".jpg",
				"[Tetris Puzzle] " + albumTitle + ". Level " + currentPicNo));
	    socializeActionBarView.refresh();

	}

	/**
	 * Bytes copied so far and the server's content length. Both are written by the download thread
	 * and read by message codes 0 and 1; fileSize is -1 when the length is unknown.
	 */
	int downLoadFileSize;
	int fileSize;

	/**
	 * download picture from server, or read it from the SD card cache
	 * 
	 * @param currentUrl
	 * @return
	 * @throws IOException
	 */
	public Bitmap downImage(String currentUrl) throws IOException {
		// Code 3 asks the UI thread to show progress before any network or file work starts.
		sendMsg(3);

		InputStream is = null;
		FileOutputStream fos = null;
		byte[] buf = new byte[1024];
		Bitmap bm = null;

		File sdcardDir = Environment.getExternalStorageDirectory();
		boolean sdcardCanReadAndWrite = Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		try {
			// The cache name is the picture number plus ".b"; for prefix + "7.jpg" it is "7.b".
			String picName = currentUrl.substring(this.prefix.length(),
					currentUrl.length() - ".jpg".length())
					+ ".b";
			String filePath = Utility.initFilePath(sdcardDir, 3,
					albumName);

			// Not cached yet: download, write into the cache file, then decode the bitmap from
			// that file.
			if (!Utility.isImageExistsInSD(sdcardDir, albumName, 3,
					picName)) {
				URL downloadUrl = new URL(currentUrl);
				URLConnection conn = downloadUrl.openConnection();
				conn.setReadTimeout(Constants.CONN_TIME_OUT);
				conn.setConnectTimeout(Constants.CONN_TIME_OUT);
				conn.connect();
				is = conn.getInputStream();
				// getContentLength returns -1 when the server sends no length, and the progress
				// codes are then skipped.
				fileSize = conn.getContentLength();
				if (is == null) {
					throw new RuntimeException("stream is null");
				}
				if (fileSize > 0) {
					sendMsg(0);
				}
				fos = null;
				// Without mounted storage with free space, fos stays null and code -1 is posted.
				if (sdcardCanReadAndWrite && Utility.ifSdHasEnoughStorage()) {
					File myFilePath = new File(filePath);
					if (!myFilePath.exists()) {
						myFilePath.mkdirs();
					}
					File myFile = new File(filePath + File.separator + picName);

					if (!myFile.exists()) {
						myFile.createNewFile();
					}

					fos = new FileOutputStream(filePath + File.separator
							+ picName);
				} else {
					sendMsg(-1);
				}
				downLoadFileSize = 0;
				// Copies in 1 KB chunks and checks storage before every write; when the check
				// fails the copy stops and code -1 is posted.
				while (true) {
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					if (sdcardCanReadAndWrite
							&& Utility.ifSdHasEnoughStorage()) {
						fos.write(buf, 0, numread);

						downLoadFileSize += numread;
						if (fileSize > 0) {
							sendMsg(1);
						}
					} else {
						sendMsg(-1);
						break;
					}
				}

				bm = BitmapFactory.decodeFile(filePath + File.separator
						+ picName);
			} else {
				// Already cached: read it back. A null result sends the code into the
				// delete-and-download branch below.
				bm = Utility.ReadFileFromSd(sdcardDir, albumName, 3,
						picName);

				if (bm == null) {
					// cached file unreadable: remove it and download again
					Utility.removeFromSDCard(sdcardDir, albumName, 3,
							picName);
					URL downloadUrl = new URL(currentUrl);
					URLConnection conn = downloadUrl.openConnection();
					conn.setReadTimeout(Constants.CONN_TIME_OUT);
					conn.setConnectTimeout(Constants.CONN_TIME_OUT);
					conn.connect();
					is = conn.getInputStream();
					fileSize = conn.getContentLength();
					if (is == null) {
						throw new RuntimeException("stream is null");
					}
					if (fileSize > 0) {
						sendMsg(0);
					}
					fos = null;
					if (sdcardCanReadAndWrite
							&& Utility.ifSdHasEnoughStorage()) {
						File myFilePath = new File(filePath);
						if (!myFilePath.exists()) {
							myFilePath.mkdirs();
						}
						File myFile = new File(filePath + File.separator
								+ picName);

						if (!myFile.exists()) {
							myFile.createNewFile();
						}

						fos = new FileOutputStream(filePath + File.separator
								+ picName);
					} else {
						sendMsg(-1);
					}
					downLoadFileSize = 0;
					while (true) {
						int numread = is.read(buf);
						if (numread == -1) {
							break;
						}
						if (sdcardCanReadAndWrite
								&& Utility.ifSdHasEnoughStorage()) {
							fos.write(buf, 0, numread);

							downLoadFileSize += numread;
							if (fileSize > 0) {
								sendMsg(1);
							}
						} else {
							sendMsg(-1);
							break;
						}
					}

					bm = BitmapFactory.decodeFile(filePath + File.separator
							+ picName);
				}
			}

			// The old picture is recycled only when it is a different object from bm. When bm is
			// null, orignalPicture keeps whatever it held before.
			if (bm != null) {
				if (orignalPicture != null && !orignalPicture.isRecycled()) {
					if (orignalPicture != bm) {
						orignalPicture.recycle();
						orignalPicture = null;
						System.gc();
					}
				}
				orignalPicture = bm;
			}
			// Code 2 is sent whether or not bm was decoded; the handler decides between showing
			// the picture and the error dialog.
			sendMsg(2);
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown unchecked; the thread started in loadImage catches it and posts message 2.
			throw new RuntimeException(e);
		} finally {
			// Streams are closed on every path, including the rethrow above.
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return bm;
	}

	/**
	 * Hands a code to handler, which runs it on the UI thread; this is how the download thread
	 * triggers view changes.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Hides both views by setting them GONE; the progress-bar parameter shadows the field of the
	 * same name.
	 */
	private void hideProgress(ProgressBar progressBar, TextView progressText) {
		if (progressBar.getVisibility() != View.GONE) {
			progressBar.setVisibility(View.GONE);
		}
		if (progressText.getVisibility() != View.GONE) {
			progressText.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows both views only when fileSize is positive, so a download of unknown length leaves them
	 * hidden.
	 */
	private void showProgress(ProgressBar progressBar, TextView progressText) {
		if (fileSize > 0) {
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			if (progressText.getVisibility() != View.VISIBLE) {
				progressText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void hideProgressRound(ProgressBar progressBarRound) {
		if (progressBarRound.getVisibility() != View.GONE) {
			progressBarRound.setVisibility(View.GONE);
		}
	}

	private void showProgressRound(ProgressBar progressBarRound) {
		if (progressBarRound.getVisibility() != View.VISIBLE) {
			progressBarRound.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the full-size picture as wallpaper and reports the result in a toast; does nothing
	 * while no picture is loaded.
	 */
	protected void setWallpaperReloadBitmap() {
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

	/**
	 * Back without repeat: if ImageListActivity.isFinishLoading is false, reopens it with
	 * CLEAR_TOP at the original grid page and album data. Otherwise the activity just finishes.
	 * Other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (!ImageListActivity.isFinishLoading) {
				Intent intent = new Intent(DoJigsawActivity.this,
						ImageListActivity.class);

				intent.putExtra(AlbumListActivity.ALBUM_NAME, albumName);

				intent.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM,
						totalCount);

				intent.putExtra(AlbumListActivity.ALBUM_DOMAIN,
						albumDomain);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ImageListActivity.PAGE_NUM, gridOriPageNum);
				intent.putExtra(AlbumListActivity.ALBUM_TITLE, albumTitle);
				startActivity(intent);
				this.finish();
				return true;
			} else {
				this.finish();
				return super.onKeyDown(keyCode, event);
			}

		}
		return false;
	}

	/**
	 * Keeps references to the save and wallpaper items so the Home button can enable or disable
	 * them.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.jigsaw_menu, menu);
		saveToSDMenuItem = menu.findItem(R.id.jigsaw_save);
		setWallpaperMenuItem = menu.findItem(R.id.jigsaw_set_wallpaper);

		return true;

	}

	/**
	 * Home returns to ImageListActivity like Back, also passing the current tab index. Settings
	 * opens PreferenceFromXml with the album data, and the last item fires a VIEW intent for a
	 * fixed search URI. Unknown items return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result = true;
		switch (id) {

		case R.id.jigsaw_home:
			Intent intent = new Intent(DoJigsawActivity.this,
					ImageListActivity.class);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra(AlbumListActivity.ALBUM_NAME, albumName);

			intent.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM,
					totalCount);

			intent.putExtra(AlbumListActivity.ALBUM_DOMAIN,
					albumDomain);

			intent.putExtra(AlbumListActivity.ALBUM_TITLE, albumTitle);

			intent.putExtra(ImageListActivity.PAGE_NUM, gridOriPageNum);

			intent.putExtra(ScrollableTabActivity.CURRENT_TAB_INDEX,
					ScrollableTabActivity.currentTab);

			startActivity(intent);

			this.finish();

			break;
		case R.id.jigsaw_set_wallpaper:

			setWallpaperReloadBitmap();

			break;
		case R.id.jigsaw_save:
			saveToSD();
			break;
		case R.id.jigsaw_setting:
			Intent newIntent = new Intent(this, PreferenceFromXml.class);
			newIntent.putExtra(ImageListActivity.PAGE_NUM, gridOriPageNum);
			newIntent.putExtra(AlbumListActivity.ALBUM_NAME, albumName);
			newIntent.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, totalCount);
			newIntent.putExtra(AlbumListActivity.ALBUM_DOMAIN, albumDomain);
			newIntent.putExtra(AlbumListActivity.ALBUM_TITLE, albumTitle);
			startActivity(newIntent);
			break;
		case R.id.jigsaw_more_jigsaws:
			Intent marketIntent = new Intent("android.intent.action.VIEW");
			marketIntent.setData(Uri.parse("market://search?q=pub:ShoW+Time"));
			startActivity(marketIntent);
			break;
		default:
			result = false;
			break;
		}

		return result;

	}
	
	/**
	 * Long toast centred on the screen.
	 */
	private void showToast(String str) {
		Toast myToast = Toast.makeText(getApplicationContext(), str,
				Toast.LENGTH_LONG);
		myToast.setGravity(Gravity.CENTER, 0, 0);
		myToast.show();
	}

	/**
	 * Handles the bottom bar by view tag. The Prev tag moves to the next higher picture and the
	 * Next tag to the lower one. Each recycles the scaled picture, calls loadImage and shows the
	 * opposite button but leaves it unclickable until message 2; it hides itself at the end of the
	 * range. For example, total 10 at picture 9: Prev goes to 10 and hides.
	 */
	@Override
	public void onClick(View v) {
		if ("jigsawBottomPrev".equals(v.getTag())) {
			if ((currentPicNo + 1) <= totalCount) {
				currentPicNo++;
				if (sourcePicture != null && !sourcePicture.isRecycled()) {
					sourcePicture.recycle();
				}
				loadImage(prefix + currentPicNo + ".jpg");
				findViewById(R.id.jigsaw_next_linear).setVisibility(
						View.VISIBLE);
				findViewById(R.id.jigsaw_next_linear).setClickable(false);
				if ((currentPicNo + 1) > totalCount) {
					v.setVisibility(View.INVISIBLE);
					v.setClickable(false);
				} 
			}
		}
		// Opens the menu and enables save and wallpaper only when this level is finished.
		if ("jigsawBottomHome".equals(v.getTag())) {
			openOptionsMenu();
			if (!isThisLevelFinished) {
				saveToSDMenuItem.setEnabled(false);
				setWallpaperMenuItem.setEnabled(false);
			} else {
				saveToSDMenuItem.setEnabled(true);
				setWallpaperMenuItem.setEnabled(true);
			}
		}
		if ("jigsawBottomNext".equals(v.getTag())) {
			if ((currentPicNo - 1) >= 1) {
				currentPicNo--;
				if (sourcePicture != null && !sourcePicture.isRecycled()) {
					sourcePicture.recycle();
				}
				loadImage(prefix + currentPicNo + ".jpg");
				findViewById(R.id.jigsaw_prev_linear).setVisibility(
						View.VISIBLE);
				findViewById(R.id.jigsaw_prev_linear).setClickable(false);
				if ((currentPicNo - 1) < 1) {
					v.setVisibility(View.INVISIBLE);
					v.setClickable(false);
				}
			}
		}
	}

	/**
	 * Drags a tile while a game runs. DOWN records where it started, MOVE follows the finger
	 * inside the board, and UP snaps the tile to the nearest cell and swaps it with the tile
	 * there.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (startGame) {
			v.bringToFront();
			float x = event.getRawX();
			float y = event.getRawY();
			RelativeLayout.LayoutParams lpBlock;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lpBlock = (RelativeLayout.LayoutParams) v.getLayoutParams();
				picX = lpBlock.leftMargin;
				picY = lpBlock.topMargin;
				oldX = x;
				oldY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// New margin is the start margin plus the finger's travel, clamped to 0..maxX; for
				// example, start 96 plus 250 with maxX 384 gives 346.
				int tempPicX = (int) (picX + x - oldX);
				if (tempPicX < 0)
					tempPicX = 0;
				else if (tempPicX > maxX)
					tempPicX = maxX;
				int tempPicY = (int) (picY + y - oldY);
				if (tempPicY < 0)
					tempPicY = 0;
				else if (tempPicY > maxY)
					tempPicY = maxY;
				lpBlock = (RelativeLayout.LayoutParams) v.getLayoutParams();
				lpBlock.leftMargin = tempPicX;
				lpBlock.topMargin = tempPicY;
				v.setLayoutParams(lpBlock);
				break;
			case MotionEvent.ACTION_UP:
				// Origin cell from the position saved at DOWN; the +5 absorbs small offsets. For
				// example, margin 192 with width 96 gives column 2.
				int pJ = (picX + 5) / picWidth;
				int pI = (picY + 5) / picHeight;
				int tempKey = cols * pI + pJ;
				lpBlock = (RelativeLayout.LayoutParams) v.getLayoutParams();
				picX = lpBlock.leftMargin;
				// Rounds to the nearest cell: margin 250 with width 96 gives (250+48)/96 = 3, so
				// 288.
				picX = ((picX + picWidth / 2) / picWidth) * picWidth;
				picY = lpBlock.topMargin;
				picY = ((picY + picHeight / 2) / picHeight) * picHeight;
				int pJN = (picX + 5) / picWidth;
				int pIN = (picY + 5) / picHeight;
				int tempKeyN = cols * pIN + pJN;
				// The tile found in the target cell moves to the origin cell and both map entries
				// are rewritten, so every drop is a swap. Dropping on the origin maps the tile
				// back to itself.
				ImageView ivc = hmR.get(tempKeyN);
				RelativeLayout.LayoutParams lpBlock4 = (RelativeLayout.LayoutParams) ivc
						.getLayoutParams();
				lpBlock4.leftMargin = picWidth * pJ;
				lpBlock4.topMargin = picHeight * pI;
				ivc.setLayoutParams(lpBlock4);
				hmR.put(tempKey, ivc);
				lpBlock.leftMargin = picX;
				lpBlock.topMargin = picY;
				v.setLayoutParams(lpBlock);
				hmR.put(tempKeyN, (ImageView) v);
				
				// Only a drop into a different cell vibrates and counts as a step.
				if (startGame && ((pI != pIN) || (pJ != pJN))) {
					if (ifVibrate) {
						vibrator.vibrate(50);
					}
					moveSteps++;
				}
				
				// When solved, stops dragging, stores the picture number, difficulty and steps
				// through AlbumService, and shows the count.
				if (checkOK()) {
					startGame = false;
					isThisLevelFinished = true;
					new AlbumService(this).saveFinishedLevel(String.valueOf(currentPicNo), String.valueOf(currentGameDifficulty), moveSteps);
					showToast("You finished this level in " + moveSteps + " steps.");
				}
				break;
			}
		}
		// Returning false passes the event to the view itself. Because the tiles are
		// long-clickable, the view consumes DOWN, so MOVE and UP keep arriving here.
		return false;
	}

	/**
	 * init blocks
	 */
	private void initPicBlocks() {
		rl.removeAllViews();
		hmR.clear();
		// For each solved place (i, j), draws random cells until one not yet in hmR comes up, then
		// places the tile cut from (j*picWidth, i*picHeight) there. Draws grow as cells fill; at
		// 8x8 the last tile may take many tries.
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				int pI, pJ;
				int hmKey;
				do {
					pI = mixRX.nextInt(rows);
					pJ = mixRY.nextInt(cols);
					hmKey = cols * pI + pJ;
				} while (hmR.containsKey(hmKey));
				ImageView curView = new ImageView(this);
				hmR.put(hmKey, curView);
				RelativeLayout.LayoutParams lpBlock;
				lpBlock = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				int tempMX = pJ * picWidth;
				int tempMY = pI * picHeight;
				// The id records the tile's home cell, which checkOK compares against.
				curView.setId(RES_ID_BASE + cols * i + j);
				lpBlock.leftMargin = tempMX;
				lpBlock.topMargin = tempMY;
				curView.setLayoutParams(lpBlock);

				// The cut stays inside sourcePicture because cols*picWidth never exceeds the board
				// side, which equals the width the picture was scaled to.
				curView.setImageBitmap(Bitmap.createBitmap(sourcePicture, picWidth
						* j, picHeight * i, picWidth, picHeight));
				curView.setScaleType(ScaleType.FIT_CENTER);
				curView.setOnTouchListener(this);
				// Needed so the view consumes ACTION_DOWN and the later drag events reach onTouch.
				curView.setLongClickable(true);
				rl.addView(curView);
			}
		}
		// Steps are reset only after the board is built, so moves before Start do not count.
		startGame = true;
		moveSteps = 0;
	}

	/**
	 * Solved when every key k holds the tile whose id is RES_ID_BASE + k; returns false at the
	 * first cell that does not match.
	 */
	public boolean checkOK() {
		boolean result = true;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				int hmKey = cols * i + j;
				ImageView iv = hmR.get(hmKey);
				int ivID = iv.getId();
				if ((ivID - hmKey) != RES_ID_BASE) {
					Log.i("pintuC", "FALSE");
					return false;
				}
			}
		}
		return result;
	}
	
	protected void initJigsawInfoPanel() {
	}
	
	/**
	 * Wires the four game buttons. Start shuffles, Settings opens the dialog, Peek shows the whole
	 * picture and Random loads a random picture. Start and Peek do nothing while sourcePicture is
	 * null.
	 */
	protected void initBottomClickButton() {
		startButton = (LinearLayout) findViewById(R.id.jigsaw_start);
		settingsButton = (LinearLayout) findViewById(R.id.jigsaw_settings);
		peekButton = (LinearLayout) findViewById(R.id.jigsaw_peek);
		randomButton = (LinearLayout) findViewById(R.id.jigsaw_random);
		
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sourcePicture != null) {
					initPicBlocks();
				}
			}
		});
		
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGameSettings();
			}
		});
		
		peekButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sourcePicture != null) {
					AlertDialog.Builder builders = new AlertDialog.Builder(DoJigsawActivity.this);
					View convertView = LayoutInflater.from(DoJigsawActivity.this).inflate(R.layout.jigsaw_peek, null);
					ImageView iv = (ImageView) convertView.findViewById(R.id.jigsaw_peek_image);
					iv.setScaleType(ScaleType.CENTER_CROP);
					iv.setImageBitmap(sourcePicture);
					builders.setView(convertView);
					builders.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builders.show();
				}
			}
		});
		
		randomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// nextInt(totalCount) + 1 gives 1..totalCount; nextInt throws when totalCount is
				// not positive.
				currentPicNo = picRandom.nextInt(totalCount) + 1;
			
				loadImage(prefix + currentPicNo + ".jpg");
				// Only visibility changes here: Prev and Next stay off until message 2.
				if (currentPicNo > 1 && currentPicNo < totalCount) {
					jigsawLinearPrev.setClickable(false);
					jigsawLinearPrev
							.setVisibility(View.VISIBLE);
					jigsawLinearNext.setClickable(false);
					jigsawLinearNext
							.setVisibility(View.VISIBLE);
				} else if (currentPicNo <= 1) {
					jigsawLinearPrev.setClickable(false);
					jigsawLinearPrev
							.setVisibility(View.VISIBLE);
					jigsawLinearNext.setClickable(false);
					jigsawLinearNext
							.setVisibility(View.INVISIBLE);
				} else if (currentPicNo >= totalCount) {
					jigsawLinearPrev.setClickable(false);
					jigsawLinearPrev
							.setVisibility(View.INVISIBLE);
					jigsawLinearNext.setClickable(false);
					jigsawLinearNext
							.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Builds two spinners preset to the current mode and difficulty. OK passes their positions to
	 * changeGameSettings; Cancel changes nothing.
	 */
	private void showGameSettings() {
		View settingView = LayoutInflater.from(this).inflate(R.layout.jigsaw_setting, null);
		final Spinner modeSpinner = (Spinner) settingView.findViewById(R.id.jigsaw_mode_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
	            this, R.array.jigsaw_mode, android.R.layout.simple_spinner_item);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    modeSpinner.setAdapter(adapter);
	    modeSpinner.setSelection(currentGameMode);
	    
	    final Spinner difficultySpinner = (Spinner) settingView.findViewById(R.id.jigsaw_difficulty_spinner);
		adapter = ArrayAdapter.createFromResource(
	            this, R.array.difficulty, android.R.layout.simple_spinner_item);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    difficultySpinner.setAdapter(adapter);
	    difficultySpinner.setSelection(currentGameDifficulty);
	    new AlertDialog.Builder(this)
	    	.setTitle(R.string.jigsaw_setting_title)
	    	.setView(settingView)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					int modePosition = modeSpinner.getSelectedItemPosition();
					int difficultyPosition = difficultySpinner.getSelectedItemPosition();
					changeGameSettings(modePosition, difficultyPosition);
					dialog.dismiss();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create().show();
	}
	
	/**
	 * Does nothing when both positions match the current values.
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
			// A mode change reopens the puzzle in the activity for that mode, passing on the
			// album, picture and difficulty. A difficulty change alone reshuffles in place once
			// sourcePicture is loaded; before that, Start cuts it at the new size.
			if (isGameModeChanged) {
				Intent intent;
				if (currentGameMode == 0) {
					intent = new Intent(this, DoJigsawPhitActivity.class);
				} else {
					intent = new Intent(this, DoJigsawProfessionalActivity.class);
				}
				intent.putExtra(AlbumListActivity.ALBUM_NAME, albumName);
				intent.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, totalCount);
				intent.putExtra(AlbumListActivity.ALBUM_DOMAIN, albumDomain);
				intent.putExtra(AlbumListActivity.ALBUM_TITLE, albumTitle);
				intent.putExtra(ImageListActivity.PAGE_NUM, pageNum);
				intent.putExtra(CURRENT_PIC_NO, currentPicNo);
				intent.putExtra(CURRENT_DIFFICULTY, currentGameDifficulty);
				startActivity(intent);
				finish();
			} else if (sourcePicture != null) {
				initPicBlocks();
				initJigsawInfoPanel();
			}
		}
	}
	
	/**
	 * Maps difficulty to grid size, then derives the tile size and drag limits by integer
	 * division. For example, width 480 at 7x7 gives 68-pixel tiles and maxX 412, leaving 4 pixels
	 * unused at the edge.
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
		picHeight = pViewHeight / rows;
		picWidth = pViewWidth / cols;
		maxX = pViewWidth - picWidth;
		maxY = pViewHeight - picHeight;
	}
	
	/**
	 * Only for a finished level with a loaded picture. DirectoryPicker receives the picture number
	 * as the file name, and its answer comes back to onActivityResult.
	 */
	private void saveToSD() {
		if (isThisLevelFinished) {
			if (orignalPicture != null) {
				Intent intent = new Intent(this, DirectoryPicker.class);
				intent.putExtra(DirectoryPicker.FILE_NAME, "" + currentPicNo);
				intent.putExtra(AlbumListActivity.ALBUM_NAME, albumName);
				intent.putExtra(AlbumListActivity.ALBUM_DOMAIN, albumDomain);
				this.startActivityForResult(intent, 0);
			}
		}
	}
	
	/**
	 * Switches on resultCode alone. OK reads the chosen folder from the "M_DIR" extra and shows it
	 * with a success icon; CANCELED shows a failure message. Each icon is inserted first into the
	 * toast's default view, cast to LinearLayout.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case Activity.RESULT_OK:
			String savedDir = data.getExtras().getString("M_DIR");
			Toast myToast;
			myToast = Toast.makeText(getApplicationContext(),
					"The pic has been saved to " + savedDir + ".",
					Toast.LENGTH_LONG);
			myToast.setGravity(Gravity.CENTER, 0, 0);
			LinearLayout toastView = (LinearLayout) myToast.getView();
			ImageView toastIcon = new ImageView(getApplicationContext());
			toastIcon.setImageResource(R.drawable.save_success);
			toastView.addView(toastIcon, 0);
			myToast.show();
			break;
		case Activity.RESULT_CANCELED:
			myToast = Toast
					.makeText(
							getApplicationContext(),
							"Save failed. Something was wrong. Make sure you have the permission to write files to your SD card(the directory you choose).",
							Toast.LENGTH_LONG);
			myToast.setGravity(Gravity.CENTER, 0, 0);
			toastView = (LinearLayout) myToast.getView();
			toastIcon = new ImageView(getApplicationContext());
			toastIcon.setImageResource(R.drawable.save_failed);
			toastView.addView(toastIcon, 0);
			myToast.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * The board side is the screen width in both directions; displayHeight keeps the screen height
	 * minus 70.
	 */
	protected void setScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		pViewWidth = dm.widthPixels;
		pViewHeight = dm.widthPixels;
		displayHeight = dm.heightPixels - 70;
	}
	
	/**
	 * Reads the screen width in pixels afresh on each call.
	 */
	protected int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
