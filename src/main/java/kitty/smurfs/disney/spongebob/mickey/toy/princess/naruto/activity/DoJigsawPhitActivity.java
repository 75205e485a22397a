/*
 * Runs one picture of a drag-and-drop jigsaw: it reads a numbered album picture from the SD card
 * cache or downloads it, scales it to a square as wide as the screen, and on Start cuts it into a
 * grid of tiles grouped into randomly shaped multi-tile pieces. A worker thread fetches the
 * picture and reports through handler codes: 3 to start, 0 and 1 for progress, 2 when done and -1
 * for a storage problem. Only code 2 makes sourcePicture available to Start, Peek and a difficulty
 * change. Picking a number in the bottom gallery shows a piece below the board; touch events drag
 * it, snap it to the grid and mark board cells covered through tinyBlocksHM. When every piece sits
 * at its own origin, the level is saved as finished, which unlocks saving the picture and setting
 * it as wallpaper.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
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
import java.util.Iterator;
import java.util.Random;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.PhitBlockView;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.TinyBlockImageView;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.scrolltab.ScrollableTabActivity;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.AlbumService;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.AsyncImageLoader;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.Constants;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.DirectoryPicker;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.Utility;

/**
 * Acts as the touch listener for every piece, the click listener for the three navigation strips
 * and the item-selected listener for the bottom gallery.
 */
public class DoJigsawPhitActivity extends Activity implements OnTouchListener, OnClickListener, OnItemSelectedListener {

	/**
	 * Bytes written so far and the content length of the current download; the worker thread sets
	 * them and the handler reads them to show a percentage, and fileSize also decides whether the
	 * progress views appear at all.
	 */
	int downLoadFileSize;
	int fileSize;
	private ImageView rejectImg;
	/**
	 * Board panel: it holds the progress views while loading, the preview image after code 2, and
	 * the hidden light views plus all pieces after Start; its top margin is shifted up to reveal a
	 * piece waiting under the board.
	 */
	RelativeLayout rl;

	/**
	 * Piece being dragged; it is set on a touch down that grabs a piece and cleared on touch up,
	 * and checkCanBePut and makeTinyBlocksPlaced read their tiles from it, so they need it set.
	 */
	PhitBlockView movingPhitBlock;

	/**
	 * Last piece chosen in the gallery; when another is chosen or the board is reset to the top,
	 * it is hidden again unless it has been placed.
	 */
	PhitBlockView prePhitBlock;

	private ProgressBar progressBarRound;
	private TextView progressText;

	private ImageView jigsawImageDetail;
	/**
	 * sourcePicture is the square, screen-wide copy the tiles are cut from; orignalPicture is the
	 * decoded file at full size, used for the wallpaper and kept across loads until a new one
	 * decodes.
	 */
	protected Bitmap sourcePicture;
	protected Bitmap orignalPicture;

	/**
	 * Base URL of the album's numbered pictures; a picture address is prefix + number + ".jpg".
	 */
	private String prefix;

	/**
	 * Gates onTouch: true from Start until the level is solved.
	 */
	private boolean startGame = false;

	private LinearLayout settingsButton;
	private LinearLayout startButton;
	private LinearLayout peekButton;
	private LinearLayout randomButton;
	/**
	 * Reset on each load and on Start, and stored with a finished level.
	 */
	private int moveSteps = 0;

	private int displayWidth;
	private int displayHeight;

	private LinearLayout jigsawLinearPrev;
	private LinearLayout jigsawLinearHome;
	private LinearLayout jigsawLinearNext;

	/**
	 * rows and cols are replaced by initPicWidthHeight from the difficulty; RES_ID_BASE plus a
	 * cell index gives each tile's view id, so row 2, column 3 on an 8-wide grid gets 1019.
	 */
	int MAXLevel = Constants.MAX_LEVEL;
	int rows = 3, cols = 3;
	int RES_ID_BASE = 1000;

	/**
	 * Board size in pixels and one tile's size; these starting values are overwritten by
	 * setScreenSize and initPicWidthHeight before use.
	 */
	int pViewHeight = 318;
	int pViewWidth = 318;
	int picHeight = 106;
	int picWidth = 106;

	/**
	 * Left and top margins of the last column and row, so maxX + picWidth is the board width, the
	 * right limit a piece may reach.
	 */
	private int maxX;
	private int maxY;

	/**
	 * Piece margins and raw touch position at touch down; a move puts the piece at picX plus how
	 * far the finger has travelled since oldX.
	 */
	private int picX;
	private int picY;

	private float oldX;

	private float oldY;

	private byte[] lock = new byte[0];

	Date cd = new Date();

	/**
	 * All three generators get the same seed, so they produce the same sequence of values.
	 */
	Random mixRX = new Random(cd.getTime());
	Random picRandom = new Random(cd.getTime());
	Random blockRandom = new Random(cd.getTime());

	/**
	 * hmR maps keys 0..n-1 to pieces. tinyBlocksHM maps a cell index row*cols+col to the tile cut
	 * from that cell, and that tile's placed flag also marks whether the board cell is covered.
	 * lightBlocksHM holds one hidden view per cell. randomMap maps a gallery position to a key of
	 * hmR.
	 */
	HashMap<Integer, PhitBlockView> hmR = new HashMap<Integer, PhitBlockView>();
	HashMap<Integer, TinyBlockImageView> tinyBlocksHM = new HashMap<Integer, TinyBlockImageView>();
	HashMap<Integer, ImageView> lightBlocksHM = new HashMap<Integer, ImageView>();
	HashMap<Integer, Integer> randomMap = new HashMap<Integer, Integer>();

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	/**
	 * pageNum is the image-list page passed in; gridOriPageNum keeps that value for returning to
	 * the list.
	 */
	private int pageNum = 1;
	private int gridOriPageNum = 1;
	private int currentPicNo = 1;
	/**
	 * Height of the tallest piece; the board is raised by this much so that a piece shown just
	 * below it is on screen.
	 */
	private int detailViewOffset = 0;
	/**
	 * This screen always starts in mode 0; choosing another mode in the settings dialog opens a
	 * different activity.
	 */
	private int currentGameMode = 0;
	private int currentGameDifficulty = 0;

	private Gallery bottomGallery;
	private LinearLayout spliteLine;
	private ImageButton collBtn;

	private String albumDomain;
	private String albumName;
	private String albumTitle;

	private Vibrator vibrator;
	/**
	 * Read from the checkbox_vibrator preference; vibrator is obtained only when this is true.
	 */
	private boolean ifVibrate = false;
	/**
	 * totalCount is the number of pictures in the album; picture numbers run from 1 to totalCount.
	 */
	private int totalPage;
	private int totalCount;

	private Context mContext = this;

	/**
	 * True once the current picture is recorded as finished; it enables the save and wallpaper
	 * menu items.
	 */
	private boolean isThisLevelFinished = false;
	private MenuItem setWallpaperMenuItem;
	private MenuItem saveToSDMenuItem;

	/**
	 * Extra keys that also carry the picture number and difficulty when another mode's screen is
	 * opened.
	 */
	public static String ALBUM_TOTAL_COUNT = "albumTotalCount";
	public static String CURRENT_PIC_NO = "currentPicNo";
	public static String CURRENT_DIFFICULTY = "currentDifficulty";

	/**
	 * Reads the difficulty and vibration settings, then lets intent extras choose the page, album,
	 * picture and difficulty. It sizes views to the screen width, wires the buttons and starts
	 * loading the picture. initBottomClickButton must run before loadImage, because loadImage
	 * disables randomButton.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.jigsaw_phit);

		setScreenSize();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		currentGameMode = 0;
		currentGameDifficulty = Integer.parseInt(settings.getString("jigsaw_difficulty", "2"));
		ifVibrate = settings.getBoolean("checkbox_vibrator", true);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when the extra is absent, so a missing page becomes page 1.
			pageNum = this.getIntent().getExtras().getInt(ImageListActivity.PAGE_NUM);
			if (pageNum == 0) {
				pageNum = 1;
			}
			// With no count extra, totalCount stays 0 and both navigation strips stay hidden.
			totalCount = bundle.getInt(AlbumListActivity.MAX_ALBUM_PIC_NUM);
			currentPicNo = this.getIntent().getExtras().getInt(CURRENT_PIC_NO);
			// A difficulty carried over from another mode's screen wins over the saved preference.
			if (bundle.containsKey(CURRENT_DIFFICULTY)) {
				currentGameDifficulty = bundle.getInt(CURRENT_DIFFICULTY);
			}else{
				currentGameDifficulty = Integer.parseInt(settings.getString("jigsaw_difficulty", "2"));
			}
			albumName = bundle.getString(AlbumListActivity.ALBUM_NAME);
			albumDomain = bundle.getString(AlbumListActivity.ALBUM_DOMAIN);
			albumTitle = bundle.getString(AlbumListActivity.ALBUM_TITLE);
			// you can change the url here to store your own puzzle pictures online being cached in phone. 
			prefix = albumDomain + "jigsaw/images/" + albumName + "/pics/";
		}
		gridOriPageNum = pageNum;

		progressBarRound = (ProgressBar) findViewById(R.id.progressDoJigsaw);
		progressText = (TextView) findViewById(R.id.progress_textview);

		jigsawImageDetail = (ImageView) findViewById(R.id.JigsawImageDetail);
		// The preview is a square as wide as the screen, matching the scaled picture.
		jigsawImageDetail.getLayoutParams().width = this.getScreenWidth();
		jigsawImageDetail.getLayoutParams().height = this.getScreenWidth();

		bottomGallery = (Gallery) findViewById(R.id.bottom_gallery);
		spliteLine = (LinearLayout) findViewById(R.id.splite_line);
		collBtn = (ImageButton) findViewById(R.id.coll_btn);

		rejectImg = (ImageView) findViewById(R.id.reject_view);
		rejectImg.setBackgroundResource(R.drawable.reject);
		rejectImg.setClickable(false);
		rejectImg.setEnabled(false);

		// 控制首页下一页按钮显示
		boolean isPreEnabled = false;
		boolean isNextEnabled = false;

		// Prev goes to the next higher picture number and Next to the lower one (see onClick). For
		// totalCount 10, picture 1 shows only Prev, picture 10 only Next, and 2 to 9 show both;
		// with totalCount 1 no branch matches and both stay hidden.
		if (totalCount < 1) {

		} else {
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

		// Each strip takes a third of the screen width.
		jigsawLinearPrev.getLayoutParams().width = getScreenWidth() / 3;
		jigsawLinearPrev.getLayoutParams().height = LayoutParams.FILL_PARENT;
		jigsawLinearHome.getLayoutParams().width = getScreenWidth() / 3;
		jigsawLinearHome.getLayoutParams().height = LayoutParams.FILL_PARENT;
		jigsawLinearNext.getLayoutParams().width = getScreenWidth() / 3;
		jigsawLinearNext.getLayoutParams().height = LayoutParams.FILL_PARENT;

		jigsawLinearPrev.setOnClickListener(this);
		jigsawLinearHome.setOnClickListener(this);
		jigsawLinearNext.setOnClickListener(this);
		// Hidden strips are also made unclickable; code 2 later turns clickable back on for both.
		if (!isPreEnabled) {
			jigsawLinearPrev.setClickable(false);
			jigsawLinearPrev.setVisibility(View.INVISIBLE);

		}
		if (!isNextEnabled) {
			jigsawLinearNext.setClickable(false);
			jigsawLinearNext.setVisibility(View.INVISIBLE);
		}

		rl = (RelativeLayout) findViewById(R.id.MovePanel);

		// The grid size must be known before the picture loads, and the buttons must exist because
		// loadImage uses randomButton.
		initPicWidthHeight();
		initJigsawInfoPanel();
		initBottomClickButton();

		loadImage(prefix + currentPicNo + ".jpg");

		if (ifVibrate) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}

		bottomGalleryAdapter = new BottomGalleryAdapter(this);
		bottomGallery.setAdapter(bottomGalleryAdapter);
		bottomGallery.setOnItemSelectedListener(this);

		// Puts the board back at the top and the piece area back below it, undoing the shift made
		// when a piece is chosen in the gallery.
		collBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((RelativeLayout.LayoutParams) rl.getLayoutParams()).topMargin = 0;
				((RelativeLayout.LayoutParams) spliteLine.getLayoutParams()).topMargin = getScreenWidth();
				((RelativeLayout.LayoutParams) collBtn.getLayoutParams()).topMargin = getScreenWidth();

				// An unplaced piece shown from the gallery is hidden again.
				if (prePhitBlock != null && !prePhitBlock.isInDetail()) {
					prePhitBlock.setVisibility(View.GONE);
				}

				// Reassigning the layout params requests a new layout, so the changed margins take
				// effect.
				collBtn.setLayoutParams(collBtn.getLayoutParams());
			}
		});

	}

	/**
	 * Resets the board to the progress views, looks up whether this picture was already finished,
	 * and fetches the picture on a new thread; the result arrives as handler code 2.
	 */
	protected void loadImage(final String currentUrl) {
		// Navigation and Random stay disabled until the handler gets message 2.
		jigsawLinearPrev.setClickable(false);
		jigsawLinearNext.setClickable(false);
		randomButton.setClickable(false);
		// Start, Peek and a new difficulty wait for this picture; the last one may be recycled.
		sourcePicture = null;

		// Removing everything drops the preview and any pieces of the previous game; the progress
		// views are added back to show the download.
		rl.removeAllViews();
		rl.addView(progressBarRound);
		rl.addView(progressText);
		moveSteps = 0;
		// The finished record is read here, so save and wallpaper are offered for an already
		// solved picture before it is played again.
		isThisLevelFinished = new AlbumService(this).getFinishedPicByName(String.valueOf(currentPicNo)) != null;

		initJigsawInfoPanel();

		// Network and file work run off the main thread; downImage reports back only through
		// sendMsg.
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

		// The action bar entity is keyed by the picture URL and titled with the album title and
		// level number.
		ActionBarView socializeActionBarView = (ActionBarView) findViewById(R.id.socializeActionBar);
		socializeActionBarView.setEntity(Entity.newInstance(prefix + currentPicNo + ".jpg",
				"[Tetris Puzzle] " + albumTitle + ". Level " + currentPicNo));
		socializeActionBarView.refresh();

	}

	/**
	 * Returns the picture's bitmap. It reads the SD card cache when the file is there and decodes;
	 * otherwise it downloads into the cache and decodes the saved file. The cache name is the part
	 * of the URL after prefix with ".jpg" replaced by ".b", so prefix + "7.jpg" is cached as
	 * "7.b". Any failure is rethrown as a RuntimeException after the streams are closed; a run
	 * that throws nothing ends with code 2.
	 */
	public Bitmap downImage(String currentUrl) throws IOException {
		// Code 3 shows the progress views only when fileSize is positive at that moment.
		sendMsg(3);
		InputStream is = null;
		FileOutputStream fos = null;
		Bitmap bm = null;
		byte buf[] = new byte[1024];
		File sdcardDir = android.os.Environment.getExternalStorageDirectory();
		boolean sdcardCanReadAndWrite = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		try {
			String picName = currentUrl.substring(prefix.length(), currentUrl.length() - ".jpg".length()) + ".b";

			// The folder comes from the SD root, the constant 3 and the album name; the same
			// values are passed to the cache lookups below.
			String filePath = Utility.initFilePath(sdcardDir, 3, albumName);

			if (!Utility.isImageExistsInSD(sdcardDir, albumName, 3, picName)) {
				URL downloadUrl = new URL(currentUrl);

				URLConnection conn = downloadUrl.openConnection(); // 建立到达此 URL 的一个连接
				conn.setReadTimeout(Constants.CONN_TIME_OUT);
				conn.setConnectTimeout(Constants.CONN_TIME_OUT);
				conn.connect();
				is = conn.getInputStream(); // 获得从此打开的连接读取的输入流
				// getContentLength gives -1 when the server sends no length; then no percentage is
				// posted.
				fileSize = conn.getContentLength();
				if (is == null) {
					throw new RuntimeException("stream is null");
				} else {
					if (fileSize > 0) {
						sendMsg(0);
					}
					fos = null;
					// The file is opened only when the card is mounted and has room; otherwise
					// code -1 shows a dialog that closes the screen.
					if (sdcardCanReadAndWrite && Utility.ifSdHasEnoughStorage()) {
						File myFilePath = new File(filePath);
						if (!myFilePath.exists()) {
							myFilePath.mkdirs();
						}

						File myFile = new File(filePath + File.separator + picName);
						if (!myFile.exists())
							myFile.createNewFile();
						fos = new FileOutputStream(filePath + File.separator + picName);
					} else {
						sendMsg(-1);
					}
					downLoadFileSize = 0;
					// Reads in 1 KB chunks until end of stream, checking the card before each
					// write, so a card removed midway stops the copy. A 204800-byte file posts
					// about 200 progress codes.
					for (;;) {
						int numread = is.read(buf);
						if (numread == -1) {
							break;
						} else {
							if (sdcardCanReadAndWrite && Utility.ifSdHasEnoughStorage()) {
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
					}
					// The bitmap comes from the saved file, not the stream; decodeFile returns
					// null for a file it cannot decode.
					bm = BitmapFactory.decodeFile(filePath + File.separator + picName);
				}
			} else {
				// A cached file that fails to decode is deleted and fetched again, the same way as
				// a missing one.
				bm = Utility.ReadFileFromSd(sdcardDir, albumName, 3, picName);
				if (bm != null) {

				} else {
					Utility.removeFromSDCard(sdcardDir, albumName, 3, picName);
					URL downloadUrl = new URL(currentUrl);

					URLConnection conn = downloadUrl.openConnection(); // 建立到达此 URL 的一个连接
					conn.setReadTimeout(Constants.CONN_TIME_OUT);
					conn.setConnectTimeout(Constants.CONN_TIME_OUT);
					conn.connect();
					is = conn.getInputStream(); // 获得从此打开的连接读取的输入流
					fileSize = conn.getContentLength();
					if (is == null) {
						throw new RuntimeException("stream is null");
					} else {
						if (fileSize > 0) {
							sendMsg(0);
						}
						fos = null;
						if (sdcardCanReadAndWrite && Utility.ifSdHasEnoughStorage()) {
							File myFilePath = new File(filePath);
							if (!myFilePath.exists()) {
								myFilePath.mkdirs();
							}

							File myFile = new File(filePath + File.separator + picName);
							if (!myFile.exists())
								myFile.createNewFile();
							fos = new FileOutputStream(filePath + File.separator + picName);
						} else {
							sendMsg(-1);
						}
						downLoadFileSize = 0;
						for (;;) {
							int numread = is.read(buf);
							if (numread == -1) {
								break;
							} else {
								if (sdcardCanReadAndWrite && Utility.ifSdHasEnoughStorage()) {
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
						}
						bm = BitmapFactory.decodeFile(filePath + File.separator + picName);
					}
				}
			}

			// The previous full-size picture is recycled only when a different one replaces it;
			// when bm is null the earlier picture is kept.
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
			sendMsg(2);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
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
	 * Posts a code to handler, whose messages run on the main thread, so the worker thread never
	 * touches views directly.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * 设置进度框不可见
	 */
	private void hideProgress(ProgressBar progressBar, TextView progressText) {
		if (progressBar.getVisibility() != View.GONE)
			progressBar.setVisibility(View.GONE);
		if (progressText.getVisibility() != View.GONE)
			progressText.setVisibility(View.GONE);
	}

	/**
	 * 设置进度框可见
	 */
	private void showProgress(ProgressBar progressBar, TextView progressText) {
		// The bar and text appear only when a content length is known; otherwise their visibility
		// is left as it is.
		if (fileSize > 0) {
			if (progressBar.getVisibility() != View.VISIBLE)
				progressBar.setVisibility(View.VISIBLE);
			if (progressText.getVisibility() != View.VISIBLE)
				progressText.setVisibility(View.VISIBLE);
		}
	}

	private void hideProgressRound(ProgressBar progressBarRound) {
		if (progressBarRound.getVisibility() != View.GONE)
			progressBarRound.setVisibility(View.GONE);
	}

	private void showProgressRound(ProgressBar progressBarRound) {
		if (progressBarRound.getVisibility() != View.VISIBLE)
			progressBarRound.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the full-size picture, not the square copy, as wallpaper and reports the outcome in a
	 * toast; it does nothing before a picture has loaded.
	 */
	protected void setWallpaperReloadBitmap(){
		if(orignalPicture != null){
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
	 * Handles only the first Back press; held repeats and all other keys return false without
	 * reaching the default handling. If the image list has not finished loading, a new list is
	 * started at the original page with CLEAR_TOP instead of just closing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!ImageListActivity.isFinishLoading) {
				Intent intent = new Intent(this, ImageListActivity.class);
				intent.putExtra(AlbumListActivity.ALBUM_NAME, albumName);
				intent.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, totalCount);
				intent.putExtra(AlbumListActivity.ALBUM_DOMAIN, albumDomain);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ImageListActivity.PAGE_NUM, gridOriPageNum);
				intent.putExtra(ScrollableTabActivity.CURRENT_TAB_INDEX, ScrollableTabActivity.currentTab);
				intent.putExtra(AlbumListActivity.ALBUM_TITLE, albumTitle);
				startActivity(intent);
				this.finish();
				result = true;
			} else {
				finish();
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	/**
	 * Keeps the save and wallpaper items so that the Home strip can enable them only for a
	 * finished level.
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
	 * Home returns to the image list at the page this screen was opened from, settings opens the
	 * preference screen with the album extras, and the last item opens a store search. Unknown
	 * items return false so that default handling can run.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.jigsaw_home:
				Intent intent = new Intent(this, ImageListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(AlbumListActivity.ALBUM_NAME, albumName);
				intent.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, totalCount);
				intent.putExtra(AlbumListActivity.ALBUM_DOMAIN, albumDomain);
				intent.putExtra(AlbumListActivity.ALBUM_TITLE, albumTitle);
				intent.putExtra(ImageListActivity.PAGE_NUM, gridOriPageNum);
				intent.putExtra(ScrollableTabActivity.CURRENT_TAB_INDEX, ScrollableTabActivity.currentTab);
				startActivity(intent);
				this.finish();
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
			case R.id.jigsaw_save:
				saveToSD();
			break;
			case R.id.jigsaw_set_wallpaper:
				setWallpaperReloadBitmap();
			break;
			case R.id.jigsaw_more_jigsaws:
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setData(Uri.parse("market://search?q=pub:livetree"));
				startActivity(installIntent);
			break;
			default:
				result = false;
		}
		return result;
	}

	private void showToast(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Handles the three strips by tag. Prev raises the picture number and Next lowers it; each
	 * recycles the square picture, starts the load, shows the opposite strip unclickable until
	 * code 2, and hides itself at the last or first picture. Home opens the menu and enables save
	 * and wallpaper only for a finished level.
	 */
	@Override
	public void onClick(View v) {
		// Moves only while a higher picture exists: picture 9 of 10 becomes 10, and the strip then
		// hides.
		if ("jigsawBottomPrev".equals(v.getTag()) && currentPicNo + 1 <= totalCount) {
			currentPicNo++;
			if (sourcePicture != null && !sourcePicture.isRecycled()) {
				sourcePicture.recycle();
			}

			loadImage(prefix + currentPicNo + ".jpg");

			findViewById(R.id.jigsaw_next_linear).setVisibility(View.VISIBLE);
			findViewById(R.id.jigsaw_next_linear).setClickable(false);
			if (currentPicNo + 1 > totalCount) {
				v.setVisibility(View.INVISIBLE);
				v.setClickable(false);
			}

		}
		if ("jigsawBottomHome".equals(v.getTag())) {
			this.openOptionsMenu();
			if (!isThisLevelFinished) {
				saveToSDMenuItem.setEnabled(false);
				setWallpaperMenuItem.setEnabled(false);
			}else{
				saveToSDMenuItem.setEnabled(true);
				setWallpaperMenuItem.setEnabled(true);
			}
		}
		if ("jigsawBottomNext".equals(v.getTag()) && currentPicNo - 1 >= 1) {
			currentPicNo--;
			if (sourcePicture != null && !sourcePicture.isRecycled()) {
				sourcePicture.recycle();
			}

			loadImage(prefix + currentPicNo + ".jpg");

			findViewById(R.id.jigsaw_prev_linear).setVisibility(View.VISIBLE);
			findViewById(R.id.jigsaw_prev_linear).setClickable(false);
			if (currentPicNo - 1 < 1) {
				v.setVisibility(View.INVISIBLE);
				v.setClickable(false);
			}

		}
	}

	/**
	 * Re-adding the view at index 0 draws it beneath every other child and offers it touches last,
	 * so placed pieces sit under loose ones.
	 */
	private void sendViewToBack(final View v) {
		rl.removeView(v);

		rl.addView(v, 0);
	}

	/**
	 * Drives a drag in three phases. Down grabs a piece and lifts it under the finger. Move
	 * follows the finger within the board width and shows the reject image when the snapped spot
	 * is blocked. Up snaps the piece to the grid and either places it or returns it to the
	 * gallery. Before Start or after a win, every touch is ignored.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (!startGame) {
			return false;
		}
		float x = event.getRawX();
		float y = event.getRawY();

		RelativeLayout.LayoutParams lpBlock;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				// A piece not yet on the board is picked up from the area below it, so the board
				// is first lowered back to the top.
				if (!((PhitBlockView) v).isInDetail()) {
					((RelativeLayout.LayoutParams) rl.getLayoutParams()).topMargin = 0;
					((RelativeLayout.LayoutParams) spliteLine.getLayoutParams()).topMargin = getScreenWidth();
					((RelativeLayout.LayoutParams) collBtn.getLayoutParams()).topMargin = getScreenWidth();

					movingPhitBlock = (PhitBlockView) v;
					((PhitBlockView) v).setCanBeMoved(true);
					// The piece is centred on the finger horizontally with its bottom edge at the
					// finger; x 300 on a 180-wide piece gives left margin 210.
					lp.leftMargin = (int) (x - (lp.width / 2));
					lp.topMargin = (int) (y - (lp.height));
					picX = lp.leftMargin;
					picY = lp.topMargin;

					oldX = x;
					oldY = y;
					v.setLayoutParams(lp);
					v.bringToFront();
					return true;
				} else {
					// oriI/oriJ is the piece's top-left cell in the solved picture, diffI/diffJ
					// the cell it now occupies, and clickI/clickJ the touched cell. The sum maps
					// the touch to the solved cell index that keys the piece's tiles. With cols 8,
					// origin (2,3), placed at (5,1) and a touch at (6,2): (6-5+2)*8+(2-1+3) = 28,
					// which is row 3, column 4.
					int oriI = ((PhitBlockView) v).getMinY() / picHeight;
					int oriJ = ((PhitBlockView) v).getMinX() / picWidth;
					int diffI = lp.topMargin / picHeight;
					int diffJ = lp.leftMargin / picWidth;
					int clickI = (int) y / picHeight;
					int clickJ = (int) x / picWidth;

					if (((PhitBlockView) v).getSubTinyBlocksHM().containsKey(
							(clickI - diffI + oriI) * cols + (clickJ - diffJ + oriJ))) {
						Log.i("click down", "can be moved");
						((PhitBlockView) v).setCanBeMoved(true);
						movingPhitBlock = (PhitBlockView) v;
						// Cells are freed before the margins change, because makeTinyBlocksPlaced
						// finds the piece's grid position from these margins.
						makeTinyBlocksPlaced(false, lp.leftMargin, lp.topMargin);

						lp.leftMargin = (int) (x - (lp.width / 2));
						lp.topMargin = (int) (y - (lp.height));
						oldX = x;
						oldY = y;
						picX = lp.leftMargin;
						picY = lp.topMargin;
						v.setLayoutParams(lp);
						v.bringToFront();
					} else {
						// The touch hit a transparent cell of the piece's bounding box; the piece
						// goes behind the others so that one underneath can be grabbed on the next
						// touch.
						Log.i("click down", "can not be moved");
						((PhitBlockView) v).setCanBeMoved(false);
						sendViewToBack(v);
						v.setLayoutParams(v.getLayoutParams());
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// A touch that did not grab the piece ends here.
				if (!((PhitBlockView) v).isCanBeMoved()) {
					return false;
				}
				lpBlock = (RelativeLayout.LayoutParams) v.getLayoutParams();
				// Rounds to the nearest cell with a 5-pixel bias: with picWidth 60, left 84 gives
				// (84+30+5)/60 = 1 and left 85 gives 2, so the piece lands at 60 or 120.
				int pJ = (lpBlock.leftMargin + (picWidth / 2) + 5) / picWidth;
				int pI = (lpBlock.topMargin + (picHeight / 2) + 5) / picHeight;
				lpBlock.leftMargin = picWidth * pJ;
				lpBlock.topMargin = picHeight * pI;
				if (checkCanBePut(lpBlock.leftMargin, lpBlock.topMargin)) {
					// Placing an unplaced piece turns its gallery number grey.
					if (!((PhitBlockView) v).isInDetail()) {
						((PhitBlockView) v).setInDetail(true);
						v.setVisibility(View.VISIBLE);
						bottomGalleryAdapter.notifyDataSetChanged();
					}
					makeTinyBlocksPlaced(true, lpBlock.leftMargin, lpBlock.topMargin);
					// Placed pieces go to the back so that loose or dragged pieces stay drawn
					// above them.
					sendViewToBack(v);
					v.setLayoutParams(lpBlock);
				} else {
					// the position is not available, so the block is hidden again
					bottomGalleryAdapter.notifyDataSetChanged();
					// Its cells were already freed on touch down, so a rejected placed piece
					// leaves the board and shows red in the gallery again.
					v.setVisibility(View.GONE);
					((PhitBlockView) v).setInDetail(false);
				}
				movingPhitBlock = null;
				rejectImg.setVisibility(View.GONE);
				// The check runs after every drop; a win stores the picture number, difficulty and
				// move count and stops further touches.
				if (this.checkOK()) {
					startGame = false;
					isThisLevelFinished = true;
					new AlbumService(this).saveFinishedLevel(String.valueOf(currentPicNo), String.valueOf(currentGameDifficulty), moveSteps);
					showToast("You finished this level.");
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!((PhitBlockView) v).isCanBeMoved()) {
					return false;
				}
				lpBlock = (RelativeLayout.LayoutParams) v.getLayoutParams();
				// The horizontal position is clamped to the board: with a 480-pixel board and a
				// 180-wide piece, the left margin stays within 0..300. The vertical position is
				// not clamped.
				int tempPicX = (int) (picX + x - oldX);
				{
					if (tempPicX < 0)
						tempPicX = 0;
					else if (lpBlock.width + tempPicX > maxX + picWidth)
						tempPicX = maxX + picWidth - lpBlock.width;
				}
				int tempPicY = (int) (picY + y - oldY);

				lpBlock.leftMargin = tempPicX;
				lpBlock.topMargin = tempPicY;
				v.setLayoutParams(lpBlock);
				// The spot the piece would snap to if released now is tested the same way as on
				// touch up, and the reject image is toggled only when its state changes.
				int pJLight = (lpBlock.leftMargin + (picWidth / 2) + 5) / picWidth;
				int pILight = (lpBlock.topMargin + (picHeight / 2) + 5) / picHeight;
				if (checkCanBePut(pJLight * picWidth, pILight * picHeight)) {
					if (rejectImg.getVisibility() == View.VISIBLE) {
						rejectImg.setVisibility(View.GONE);
					}
				} else {
					if (rejectImg.getVisibility() == View.GONE) {
						rejectImg.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Tells whether movingPhitBlock fits with its top-left at the given margins: it must lie
	 * inside the board, and no cell under its tiles may already be covered. Each tile's offset
	 * inside the piece comes from its own margins, so a tile one row down and two columns across,
	 * dropped at row 3, column 0, tests row 4, column 2. Needs movingPhitBlock set.
	 */
	private boolean checkCanBePut(int currentLeftMargin, int currentTopMargin) {
		boolean result = true;
		if (currentLeftMargin < 0 || movingPhitBlock.getLayoutParams().width + currentLeftMargin > (maxX + picWidth)
				|| currentTopMargin < 0 || movingPhitBlock.getLayoutParams().height + currentTopMargin > (maxY + picHeight)) {
			return false;
		}
		Iterator<java.util.Map.Entry<Integer, TinyBlockImageView>> itor = movingPhitBlock.getSubTinyBlocksHM().entrySet().iterator();
		// The 5 pixels of slack make a margin just short of a boundary, such as 119 with picWidth
		// 60, count as cell 2.
		int phitX = (currentLeftMargin + 5) / picWidth;
		int phitY = (currentTopMargin + 5) / picHeight;
		TinyBlockImageView tempObj;
		while (itor.hasNext()) {
			java.util.Map.Entry<Integer, TinyBlockImageView> entry = itor.next();
			tempObj = entry.getValue();
			int offSetX = ((RelativeLayout.LayoutParams) tempObj.getLayoutParams()).leftMargin / picWidth;
			int offSetY = ((RelativeLayout.LayoutParams) tempObj.getLayoutParams()).topMargin / picHeight;
			tempObj = tinyBlocksHM.get((phitY + offSetY) * cols + (phitX + offSetX));
			if (tempObj.isHasBeenPlaced()) {
				return false;
			}
		}
		return result;
	}

	/**
	 * Sets or clears the covered flag of every board cell under movingPhitBlock at the given
	 * margins. The flag lives on the tile originally cut from that cell, whichever piece now
	 * covers it, and checkCanBePut reads the same flags.
	 */
	private void makeTinyBlocksPlaced(boolean isPlaced, int currentLeftMargin, int currentTopMargin) {
		Iterator<java.util.Map.Entry<Integer, TinyBlockImageView>> itor = movingPhitBlock.getSubTinyBlocksHM().entrySet().iterator();
		int phitX = (currentLeftMargin) / picWidth;
		int phitY = (currentTopMargin) / picHeight;
		TinyBlockImageView tempObj;
		TinyBlockImageView tempObj1;
		while (itor.hasNext()) {
			java.util.Map.Entry<Integer, TinyBlockImageView> entry = itor.next();
			tempObj = entry.getValue();
			int offSetX = (((RelativeLayout.LayoutParams) tempObj.getLayoutParams()).leftMargin + 5) / picWidth;
			int offSetY = (((RelativeLayout.LayoutParams) tempObj.getLayoutParams()).topMargin + 5) / picHeight;
			tempObj1 = tinyBlocksHM.get((phitY + offSetY) * cols + (phitX + offSetX));
			tempObj1.setHasBeenPlaced(isPlaced);
		}
	}

	/**
	 * Cuts sourcePicture into rows*cols tiles and groups them into pieces, each grown by a random
	 * walk from the first unclaimed cell in row order. It then hides every piece and builds a
	 * random gallery order. It needs sourcePicture loaded and at least cols*picWidth wide, which
	 * holds because the picture is scaled to the board width. It restarts the game: earlier
	 * pieces, tiles and gallery order are dropped and startGame turns on.
	 */
	private void initPicBlocks() {
		rl.removeAllViews();
		hmR.clear();
		tinyBlocksHM.clear();
		randomMap.clear();

		RelativeLayout.LayoutParams lpBlock;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				TinyBlockImageView curView = new TinyBlockImageView(this);

				tinyBlocksHM.put(i * cols + j, curView);
				lpBlock = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				// A tile's margins first hold its solved position in pixels; further down they
				// become offsets inside its piece.
				int tempMX = j * picWidth;
				int tempMY = i * picHeight;

				curView.setId(RES_ID_BASE + i * cols + j);
				curView.setHasBeenPlaced(false);
				lpBlock.leftMargin = tempMX;
				lpBlock.topMargin = tempMY;
				curView.setLayoutParams(lpBlock);
				// With a 480-pixel picture on 8x8, tile row 2, column 3 is the 60x60 square
				// starting at (180,120).
				curView.setImageBitmap(Bitmap.createBitmap(sourcePicture, picWidth * j, picHeight * i, picWidth, picHeight));
				curView.setScaleType(ScaleType.FIT_CENTER);

				// Each light view uses the same layout params object as its tile and is added to
				// the board hidden.
				ImageView imgView = new ImageView(this);
				lightBlocksHM.put(i * cols + j, imgView);
				imgView.setLayoutParams(lpBlock);
				rl.addView(imgView);
				imgView.setVisibility(View.GONE);
			}
		}
		int numOfPhitBlock = 0;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				int currI = i;
				int currJ = j;
				PhitBlockView myPhitBlockView = new PhitBlockView(this);
				TinyBlockImageView tempTinyBlockView;

				tempTinyBlockView = tinyBlocksHM.get(i * cols + j);

				// A cell already claimed by an earlier piece's walk does not start a new piece.
				if (!tempTinyBlockView.isHasBeenUsed()) {
					boolean successChoose = true;
					tempTinyBlockView.setHasBeenUsed(true);
					tempTinyBlockView.setOldI(currI);
					tempTinyBlockView.setOldJ(currJ);

					myPhitBlockView.getSubTinyBlocksHM().put(i * cols + j, tempTinyBlockView);
					// Bounding box of the piece in board pixels, widened by each tile added.
					if (myPhitBlockView.getMaxX() < (((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).leftMargin + picWidth))
						myPhitBlockView.setMaxX((((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).leftMargin + picWidth));
					if (myPhitBlockView.getMaxY() < (((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).topMargin + picHeight))
						myPhitBlockView.setMaxY((((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).topMargin + picHeight));
					if (myPhitBlockView.getMinX() > (((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).leftMargin))
						myPhitBlockView.setMinX((((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).leftMargin));
					if (myPhitBlockView.getMinY() > (((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).topMargin))
						myPhitBlockView.setMinY((((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).topMargin));

					if (myPhitBlockView.getMinX() < 0)
						myPhitBlockView.setMinX(0);
					if (myPhitBlockView.getMinY() < 0)
						myPhitBlockView.setMinY(0);

					int currentCount = 0;
					// The target is 3 to 7 and the loop runs while currentCount is at most that
					// target, so a walk that never gets stuck adds target+1 tiles to the seed,
					// giving pieces of 5 to 9 tiles.
					int randomCount = blockRandom.nextInt(5) + 3;
					int tempKey = 0;
					int unsuccessCount = 0;
					// grow the block by a random walk over unused neighbouring tiles
					growBlock: while (!(currentCount > randomCount) && unsuccessCount < 4) {
						// Tries a random direction first, then turns through left, up, right, down
						// (0 to 3) past edges and claimed cells. Four refusals mean the walk is
						// stuck and the piece is finished. The walk always continues from the
						// newest tile, so a piece is a chain of neighbouring tiles.
						int direction = blockRandom.nextInt(4);
						successChoose = false;
						// The refusal count restarts for each step, so only four refusals in a row
						// from the current tile end the walk.
						unsuccessCount = 0;
						pickDirection: while (!successChoose) {
							if (direction == 0) {
								if (unsuccessCount >= 4) {
									break pickDirection;
								}
								if (currJ == 0) {
									unsuccessCount++;
									direction = 1;
									continue;
								}
								tempKey = currI * cols + (currJ - 1);
								tempTinyBlockView = tinyBlocksHM.get(tempKey);
								if (tempTinyBlockView.isHasBeenUsed()) {
									unsuccessCount++;
									direction = 1;
									continue;
								}
								currJ = currJ - 1;
								successChoose = true;
							} else if (direction == 1) {
								if (unsuccessCount >= 4) {
									break pickDirection;
								}
								if (currI == 0) {
									unsuccessCount++;
									direction = 2;
									continue;
								}
								tempKey = (currI - 1) * cols + (currJ);
								tempTinyBlockView = tinyBlocksHM.get(tempKey);
								if (tempTinyBlockView.isHasBeenUsed()) {
									unsuccessCount++;
									direction = 2;
									continue;
								}
								currI = currI - 1;
								successChoose = true;
							} else if (direction == 2) {
								if (unsuccessCount >= 4) {
									break pickDirection;
								}
								if (currJ == (cols - 1)) {
									unsuccessCount++;
									direction = 3;
									continue;
								}
								tempKey = currI * cols + (currJ + 1);
								tempTinyBlockView = tinyBlocksHM.get(tempKey);
								if (tempTinyBlockView.isHasBeenUsed()) {
									unsuccessCount++;
									direction = 3;
									continue;
								}
								currJ = currJ + 1;
								successChoose = true;
							} else if (direction == 3) {
								if (unsuccessCount >= 4) {
									break pickDirection;
								}
								if (currI == (rows - 1)) {
									unsuccessCount++;
									direction = 0;
									continue;
								}
								tempKey = (currI + 1) * cols + (currJ);
								tempTinyBlockView = tinyBlocksHM.get(tempKey);
								if (tempTinyBlockView.isHasBeenUsed()) {
									unsuccessCount++;
									direction = 0;
									continue;
								}
								currI = currI + 1;
								successChoose = true;
							}
							// Reached only after a successful move, because a refusal either
							// continues or breaks out.
							if (unsuccessCount < 4) {
								currentCount++;
								if (successChoose) {
									tempTinyBlockView.setHasBeenUsed(true);
									tempTinyBlockView.setOldI(currI);
									tempTinyBlockView.setOldJ(currJ);
									myPhitBlockView.getSubTinyBlocksHM().put(tempKey, tempTinyBlockView);
									if (myPhitBlockView.getMaxX() < (((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).leftMargin + picWidth))
										myPhitBlockView.setMaxX((((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).leftMargin + picWidth));
									if (myPhitBlockView.getMaxY() < (((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).topMargin + picHeight))
										myPhitBlockView.setMaxY((((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).topMargin + picHeight));
									if (myPhitBlockView.getMinX() > (((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).leftMargin))
										myPhitBlockView.setMinX((((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).leftMargin));
									if (myPhitBlockView.getMinY() > (((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).topMargin))
										myPhitBlockView.setMinY((((RelativeLayout.LayoutParams) tempTinyBlockView.getLayoutParams()).topMargin));

									if (myPhitBlockView.getMinX() < 0)
										myPhitBlockView.setMinX(0);
									if (myPhitBlockView.getMinY() < 0)
										myPhitBlockView.setMinY(0);
								}
								tempKey = 0;
								continue growBlock;
							}
						}
					}

					// The tag and the hmR key are the piece's creation order.
					myPhitBlockView.setTag(numOfPhitBlock);

					// The piece view is exactly its bounding box: an L of three 60-pixel tiles
					// spanning two rows and two columns is 120x120, and the box's empty cell is
					// what the touch-down check tells apart from real tiles.
					lpBlock = new RelativeLayout.LayoutParams(myPhitBlockView.getMaxX() - myPhitBlockView.getMinX(),
							myPhitBlockView.getMaxY() - myPhitBlockView.getMinY());
					if (detailViewOffset < (myPhitBlockView.getMaxY() - myPhitBlockView.getMinY())) {
						detailViewOffset = myPhitBlockView.getMaxY() - myPhitBlockView.getMinY();
					}

					// -10 puts a piece outside the board's top-left corner, a position checkOK
					// never accepts because minX and minY are at least 0.
					lpBlock.leftMargin = -10;
					lpBlock.topMargin = -10;
					myPhitBlockView.setLayoutParams(lpBlock);
					hmR.put(numOfPhitBlock, myPhitBlockView);
					myPhitBlockView.setInDetail(false);
					numOfPhitBlock++;
					Iterator<java.util.Map.Entry<Integer, TinyBlockImageView>> itor = myPhitBlockView.getSubTinyBlocksHM().entrySet().iterator();
					TinyBlockImageView tempObj;
					// Shifting by the piece's top-left cell turns each solved position into an
					// offset inside the piece: with the top-left at row 2, column 3, the tile from
					// row 3, column 4 sits one tile down and one tile across.
					int diffI = (myPhitBlockView.getMinY()) / picHeight;
					int diffJ = myPhitBlockView.getMinX() / picWidth;
					while (itor.hasNext()) {
						java.util.Map.Entry<Integer, TinyBlockImageView> entry = itor.next();
						tempObj = entry.getValue();
						((RelativeLayout.LayoutParams) tempObj.getLayoutParams()).topMargin = (tempObj.getOldI() - diffI) * picHeight;
						((RelativeLayout.LayoutParams) tempObj.getLayoutParams()).leftMargin = (tempObj.getOldJ() - diffJ) * picWidth;

						// Tiles become children of the piece, so they move with it.
						myPhitBlockView.addView(tempObj);
					}
					myPhitBlockView.setOnTouchListener(this);
					// Being long-clickable makes the view's own touch handling consume the down
					// event, so move and up events keep arriving even when onTouch returns false.
					myPhitBlockView.setLongClickable(true);
					myPhitBlockView.setVisibility(View.GONE); // if the block is
																// gone, we
																// cannot have
																// on click event
					rl.addView(myPhitBlockView);
				}
			}
		}

		// The gallery starts centred on the middle number.
		startGame = true;
		moveSteps = 0;
		bottomGallery.setSelection(hmR.size() / 2);
		bottomGalleryAdapter.notifyDataSetChanged();

		// mix this map's location randomly.
		// 得到当前块的数量
		int count = hmR.size();
		// Builds randomMap as a permutation of 0..count-1: each position draws a key and, if that
		// key is taken, steps forward with wrap-around to the next free one. With count 4, draws
		// of 2, 2 and 3 give keys 2, 3 and 0, and the last position gets the remaining 1.
		for (int i = 0; i < count; i++) {
			int tempR = count - i;
			// mixRX.nextInt()产生随机数
			// e.g. 如果当前块的数量为16，产生一个0~15的数，若产生的数已经存在则+1，以此类推
			int n = mixRX.nextInt(count);
			while (randomMap.containsValue(n)) {
				n++;
				if (n >= count) {
					n = 0;
				}
			}
			// 键为i，值为随机数n
			// 如：i为1，n为4,则randomMap含有队（1，4）
			randomMap.put(i, n);
		}
	}

	/**
	 * Reports the puzzle solved when every piece's margins equal its own bounding-box origin, that
	 * is, when every piece is at the spot it was cut from. A piece waiting at -10 or below the
	 * board cannot match.
	 */
	public boolean checkOK() {
		boolean result = true;
		Iterator<java.util.Map.Entry<Integer, PhitBlockView>> itor = hmR.entrySet().iterator();
		while (itor.hasNext()) {
			java.util.Map.Entry<Integer, PhitBlockView> entry = itor.next();
			PhitBlockView tempObj = entry.getValue();
			if ((((RelativeLayout.LayoutParams) tempObj.getLayoutParams()).topMargin != tempObj.getMinY())
					|| (((RelativeLayout.LayoutParams) tempObj.getLayoutParams()).leftMargin != tempObj.getMinX())) {
				result = false;
				break;
			}
		}
		return result;
	}

	protected void initJigsawInfoPanel() {

	}

	/**
	 * Wires Start, settings, Peek and Random; Start and Peek do nothing until code 2 has produced
	 * sourcePicture.
	 */
	protected void initBottomClickButton() {
		startButton = (LinearLayout) this.findViewById(R.id.jigsaw_start);
		settingsButton = (LinearLayout) this.findViewById(R.id.jigsaw_settings);
		peekButton = (LinearLayout) this.findViewById(R.id.jigsaw_peek);
		randomButton = (LinearLayout) this.findViewById(R.id.jigsaw_random);

		startButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (sourcePicture != null) {
					initPicBlocks();
				}
			}
		});

		settingsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showGameSettings();
			}
		});

		peekButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(sourcePicture != null){
					AlertDialog.Builder builders = new AlertDialog.Builder(DoJigsawPhitActivity.this);
					LayoutInflater factory = LayoutInflater.from(DoJigsawPhitActivity.this);
					View convertView = factory.inflate(R.layout.jigsaw_peek, null);
					ImageView iv = (ImageView)convertView.findViewById(R.id.jigsaw_peek_image);
					iv.setScaleType(ScaleType.CENTER_CROP);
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
			public void onClick(View v) {
				// Picks a number from 1 to totalCount, which may equal the current one;
				// Random.nextInt needs a positive bound, so totalCount must be at least 1.
				currentPicNo = picRandom.nextInt(totalCount) + 1;
				loadImage(prefix + currentPicNo + ".jpg");

				// Only visibility changes here: Prev and Next stay off until message 2.
				if (currentPicNo > 1 && currentPicNo < totalCount) {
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
	 * Shows mode and difficulty spinners preset to the current values; only OK applies them
	 * through changeGameSettings, and the spinner positions become the new values.
	 */
	private void showGameSettings() {
		LayoutInflater factory = LayoutInflater.from(this);
		View settingView = factory.inflate(R.layout.jigsaw_setting, null);
		final Spinner modeSpinner = (Spinner) settingView.findViewById(R.id.jigsaw_mode_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.jigsaw_mode, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner.setAdapter(adapter);
		modeSpinner.setSelection(currentGameMode);
		final Spinner difficultySpinner = (Spinner) settingView.findViewById(R.id.jigsaw_difficulty_spinner);
		adapter = ArrayAdapter.createFromResource(this, R.array.difficulty, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		difficultySpinner.setAdapter(adapter);
		difficultySpinner.setSelection(currentGameDifficulty);
		new AlertDialog.Builder(this).setTitle(R.string.jigsaw_setting_title).setView(settingView).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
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
	 * A mode change hands the same album, page, picture and difficulty to the other mode's
	 * activity and closes this one. A difficulty change alone recomputes the grid and, once a
	 * picture is loaded, deals new pieces at once. Mode 1 opens DoJigsawActivity and any other
	 * changed mode opens the professional one; choosing 0, this screen's mode, is no change.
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
			this.initPicWidthHeight();
			isSettingChanged = true;
		}
		if (isSettingChanged) {
			initPicWidthHeight();
			if (isGameModeChanged) {
				Intent intent;
				if (currentGameMode == 1) {
					intent = new Intent(this, DoJigsawActivity.class);
				} else {
					// professional mode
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
				this.finish();
			} else if (sourcePicture != null) {
				// Same mode with new difficulty: the picture is cut again here once it is loaded;
				// before that, Start cuts it at the new size.
				initPicBlocks();
				initJigsawInfoPanel();
			}
		}
	}

	/**
	 * Maps the difficulty to a square grid: 0 gives 6, 1 and 2 give 8, 3 and 4 give 10, 5 gives
	 * 16, and anything else gives 10. Tile size is the board size divided by the count, remainder
	 * dropped: a 540-pixel board at 16 gives 33-pixel tiles, leaving the last 12 pixels of the
	 * picture out of every piece.
	 */
	private void initPicWidthHeight() {
		if (currentGameDifficulty == 0) {
			rows = 6;
			cols = 6;
		} else if (currentGameDifficulty == 1) {
			rows = 8;
			cols = 8;
		} else if (currentGameDifficulty == 2) {
			rows = 8;
			cols = 8;
		} else if (currentGameDifficulty == 3) {
			rows = 10;
			cols = 10;
		} else if (currentGameDifficulty == 4) {
			rows = 10;
			cols = 10;
		} else if (currentGameDifficulty == 5) {
			rows = 16;
			cols = 16;
		} else {
			rows = 10;
			cols = 10;
		}

		picHeight = pViewHeight / rows;
		picWidth = pViewWidth / cols;

		maxX = pViewWidth - picWidth;
		maxY = pViewHeight - picHeight;
	}

	private void resetFavoriteState() {
	};

	/**
	 * Opens the directory picker with the picture number as the default file name, only for a
	 * finished level with a loaded picture; the outcome arrives in onActivityResult.
	 */
	private void saveToSD() {
		if (isThisLevelFinished && orignalPicture != null) {
			Intent intent = new Intent(this, DirectoryPicker.class);
			// you can change default save file name here
			intent.putExtra(DirectoryPicker.FILE_NAME, String.valueOf(currentPicNo));
			intent.putExtra(AlbumListActivity.ALBUM_NAME, albumName);
			intent.putExtra(AlbumListActivity.ALBUM_DOMAIN, albumDomain);
			startActivityForResult(intent, 0);
		}

	}

	/**
	 * Shows the piece behind a gallery number. An unplaced piece is put under the board and
	 * snapped to the column nearest the horizontal centre, and the board is raised by
	 * detailViewOffset so the piece is on screen; the previously shown unplaced piece is hidden. A
	 * placed piece just becomes the current choice.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		PhitBlockView tempObj = hmR.get(randomMap.get(position));
		// 如果当前块不在画图框中，则将当前块变至画图框中
		if (!tempObj.isInDetail()) {
			RelativeLayout.LayoutParams lpBlock = (RelativeLayout.LayoutParams) tempObj.getLayoutParams();
			// 若画图框现在位于显示框下方，则将画图框至于第一个块重合（原点重合）
			if (((RelativeLayout.LayoutParams) rl.getLayoutParams()).topMargin >= 0) {
				((RelativeLayout.LayoutParams) rl.getLayoutParams()).topMargin = 0 - detailViewOffset;
				((RelativeLayout.LayoutParams) spliteLine.getLayoutParams()).topMargin -= detailViewOffset;
				((RelativeLayout.LayoutParams) collBtn.getLayoutParams()).topMargin -= detailViewOffset;
			}

			// With screen 480, a piece 180 wide and tiles of 60: ((480-180)/2+30+5)/60 = 3, so the
			// left margin is 180 and the piece is exactly centred.
			int pJ = (((getScreenWidth() - lpBlock.width) / 2) + (picWidth / 2) + 5) / picWidth;
			lpBlock.leftMargin = picWidth * pJ;
			// A top margin of one screen width puts the piece right below the square board inside
			// the panel.
			lpBlock.topMargin = getScreenWidth();

			if (prePhitBlock != null && !prePhitBlock.isInDetail()) {
				prePhitBlock.setVisibility(View.GONE);
			}
			tempObj.setVisibility(View.VISIBLE);
			// 将当前块设为上一个块
			prePhitBlock = tempObj;
		} else {
			if (prePhitBlock != null && !prePhitBlock.isInDetail()) {
				prePhitBlock.setVisibility(View.GONE);
			}
			prePhitBlock = tempObj;
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Slides the board, spliteLine and collBtn by params[0] pixels per step, waiting |params[0]|
	 * milliseconds per step, for enough steps to cover detailViewOffset, rounding up: offset 190
	 * with step 20 runs 10 steps and moves 200 pixels. A negative step moves them down.
	 */
	class AsynMove extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			int times;
			if (detailViewOffset % Math.abs(params[0].intValue()) == 0) {
				times = detailViewOffset / Math.abs(params[0].intValue());
			} else {
				times = detailViewOffset / Math.abs(params[0].intValue()) + 1;
			}
			for (int i = 0; i < times; i++) {
				publishProgress(params);
				try {
					Thread.sleep(Math.abs(params[0].intValue()));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Runs on the main thread for each publishProgress, where changing view margins is
		 * allowed.
		 */
		@Override
		protected void onProgressUpdate(Integer... params) {
			((RelativeLayout.LayoutParams) rl.getLayoutParams()).topMargin -= params[0].intValue();
			((RelativeLayout.LayoutParams) spliteLine.getLayoutParams()).topMargin -= params[0].intValue();
			((RelativeLayout.LayoutParams) collBtn.getLayoutParams()).topMargin -= params[0].intValue();
		}
	}

	/**
	 * Reports the directory picker's outcome by result code alone, for any request code. OK reads
	 * the chosen folder from the "M_DIR" extra and shows it with a success icon; cancel shows a
	 * failure message with its own icon.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case Activity.RESULT_OK:
				String savedDir = data.getExtras().getString("M_DIR");
				Toast toast = Toast.makeText(getApplicationContext(), "The pic has been saved to " + savedDir + ".", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				// The icon is inserted as the first child of the toast's default view, cast to a
				// LinearLayout.
				LinearLayout toastView = (LinearLayout) toast.getView();
				ImageView toastIcon = new ImageView(getApplicationContext());
				toastIcon.setImageResource(R.drawable.save_success);

				toastView.addView(toastIcon, 0);

				toast.show();
				break;
			case Activity.RESULT_CANCELED:
				Toast toast1 = Toast.makeText(
						getApplicationContext(),
						"Save failed. Something was wrong. Make sure you have the permission to write files to your SD card(the directory you choose).",
						Toast.LENGTH_LONG);
				toast1.setGravity(Gravity.CENTER, 0, 0);
				LinearLayout toastView1 = (LinearLayout) toast1.getView();
				ImageView toastIcon1 = new ImageView(getApplicationContext());
				toastIcon1.setImageResource(R.drawable.save_failed);

				toastView1.addView(toastIcon1, 0);

				toast1.show();
				break;
			default:
				break;
		}
	}

	/**
	 * Shows one numbered square per piece in shuffled order: position p is labelled p+1, and its
	 * colour follows whether piece hmR[randomMap[p]] is on the board. It reads the activity's maps
	 * directly, so randomMap must hold every position before the gallery lays out.
	 */
	class BottomGalleryAdapter extends BaseAdapter {
		private Context context;
		private int select = 0;

		public BottomGalleryAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return hmR.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Ignores its argument and refreshes the same way as the plain call.
		 */
		public void notifyDataSetChanged(int albumId) {
			super.notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout galleryRL = new LinearLayout(context);
			Gallery.LayoutParams llp = new Gallery.LayoutParams(32, 32);
			galleryRL.setLayoutParams(llp);

			TextView tv = new TextView(context);
			String txt = String.valueOf(position + 1);
			// Grey with black text means placed; red with white text means still to place.
			if (hmR.get(randomMap.get(position)).isInDetail()) {
				tv.setBackgroundResource(R.drawable.block_grey);
				tv.setText(txt);
				tv.setTextColor(Color.BLACK);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(20);
			} else {
				tv.setBackgroundResource(R.drawable.block_red);
				tv.setText(txt);
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(20);
			}
			return tv;
		}

	}

	private BottomGalleryAdapter bottomGalleryAdapter;

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Created while the activity is constructed, so its messages run on the main thread. Code 2
	 * ends a load by showing the scaled picture, or, when there is none, an error dialog that
	 * closes the screen. Code 3 shows progress, 0 and 1 update the percentage, and -1 reports
	 * missing or full storage and closes the screen on OK.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					case 2:
						if (orignalPicture != null) {
							// Scaling to displayWidth on both sides makes the picture square,
							// stretching a non-square source; the board and tiles are measured
							// from the same width.
							sourcePicture = Bitmap.createScaledBitmap(orignalPicture, displayWidth, displayWidth, false);
							jigsawImageDetail.setImageBitmap(sourcePicture);
							rl.removeAllViews();
							rl.addView(jigsawImageDetail);
						} else {
							new AlertDialog.Builder(mContext).setTitle("Error").setMessage("Sorry~ There is something wrong. Please try again.")
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int i) {
											hideProgress(progressBarRound, progressText);
											finish();
										}
									}).create().show();
						}
						// Re-enables the navigation and Random that loadImage disabled, so only one
						// load runs at a time.
						jigsawLinearPrev.setClickable(true);
						jigsawLinearNext.setClickable(true);
						randomButton.setClickable(true);
						hideProgress(progressBarRound, progressText);
					break;
					case 3:
						showProgress(progressBarRound, progressText);
					break;
					case 0:
					case 1:
						if (fileSize > 0) {
							// 51200 of 204800 bytes gives 25%.
							int result = downLoadFileSize * 100 / fileSize;
							progressText.setText(result + "%");
						}
					break;
					case -1:
						new AlertDialog.Builder(mContext).setTitle("SD card required").setMessage("The SD card has been removed, or your SD card has not enough space! ")
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int i) {
										hideProgress(progressBarRound, progressText);
										finish();
									}
								}).create().show();
					break;
					default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Makes the board a square as wide as the screen; initPicWidthHeight derives picWidth and
	 * picHeight from these values, so this must run first.
	 */
	protected void setScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		pViewWidth = dm.widthPixels;
		pViewHeight = dm.widthPixels;
		displayHeight = dm.heightPixels - 70;
	}

	/**
	 * Reads the current width on each call rather than using displayWidth.
	 */
	protected int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

}
