/*
 * Shows one page of an album's jigsaw thumbnails in a list and lets the user open a picture as a
 * puzzle or add it to favorites. onCreate works out the page count, builds the page's URLs with
 * constructUrls, creates a ListViewAdapter and starts a DownloadPhotosTask. That task runs
 * downLoadImage on a worker thread, and each Photo it reports goes through publishProgress into
 * the shared photos map, after which the list redraws. The PREV and NEXT bottom tabs rebuild the
 * URLs, map, adapter and task for the new page. The static isContinue flag is how a page change or
 * item click stops the running download loop.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.IndexActivity;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.AppConfig;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.FinishedLevel;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.Photo;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.scrolltab.DemoActivity1;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.scrolltab.DemoActivity2;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.scrolltab.ScrollableTabActivity;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.AlbumService;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.Constants;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.Utility;

public class ImageListActivity extends Activity implements View.OnClickListener{
	/**
	 * One-based page being shown. onCreate takes it from the extras or the saved state, and the
	 * PREV and NEXT handlers only move it within 1..totalPage.
	 */
	private int pageNum = 1;
	/**
	 * Set in onCreate to totalCount divided by PAGE_SIZE, rounded up.
	 */
	private int totalPage = 1;
	
	/**
	 * Keys for intent extras. PAGE_NUM is read in onCreate and written into every intent this
	 * activity starts.
	 */
	public static String PAGE_NUM = "pageNum";
	public static String TOTAL_PAGE = "totalPage";
	public static String TOTAL_COUNT = "totalCount";
	
	/**
	 * Keys of the nested bundle built by saveState. Only the page key is read back, in onCreate.
	 */
	private static String BUNDLE_GRID_PAGE_NUM = "bundleGridPageNum";
	private static String BUNDLE_GRID_PREFIX = "bundleGridPrefix";
	private static String BUNDLE_GRID_POSITION = "bundleGridPosition";
	private static String BUNDLE_MAP = "bundleMap";
	
	/**
	 * Static, so every instance and task shares it. The download loop checks it before each
	 * picture and stops once it is false.
	 */
	public static boolean isContinue = true; 
	/**
	 * Cleared when a task starts. Set only after the last URL of a page has loaded without an
	 * exception.
	 */
	public static boolean isFinishLoading = false;
	/**
	 * Base URL of the album's thumbnails. constructUrls appends a number and ".jpg" to it, and
	 * downLoadImage strips it off again to get the number back.
	 */
	private String prefix = "";
	
	 private Context mContext = this;
	 /**
	  * Comma-separated picture numbers of the current page, in the same descending order as urls.
	  * It is passed to the favorite and finished-level queries.
	  */
	 private String picNames = "";
	 
	 /**
	  * One thumbnail URL per list row of the current page. The row position indexes this array
	  * directly.
	  */
	 private String[] urls;
	 /**
	  * Index of the picture the download loop is on; saveState stores it.
	  */
	 private int position;
	 
	 /**
	  * Photos received so far, keyed by URL. getView shows a progress bar for any row whose URL is
	  * not a key yet. Each page change swaps in a new empty map.
	  */
	 private HashMap<String, Photo> photos = new HashMap<String, Photo>();
	 private ListViewAdapter listViewAdapter;
	 private ListView listView; 
	 private DownloadPhotosTask downloadPhotosTask;
	 private int totalCount;
	 private static AlbumService albumService;
	 private int currentGameMode = 0;
	 private String albumName;
	 private String albumDomain;
	 private String albumTitle;
	 
	/**
	 * If the static service is set, a readable database is opened on it before it is returned;
	 * otherwise a new service is built on this activity. onPause and onDestroy close the database,
	 * and the next call here opens it again.
	 */
	public AlbumService getAlbumService(){
		if (albumService == null) {
			 return new AlbumService(this);
		 }
		 albumService.openReadableDB();
		 return albumService;
	}

    /**
     * Reads the page and album extras, sizes the paging, builds the bottom bar, then loads the
     * page. Each step depends on the one before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, so this call must stay ahead of
        // it.
        setFullscreen();
        setContentView(R.layout.listview);
        Bundle bundle = this.getIntent().getExtras();
    	if(bundle != null){
        	// A missing or zero page extra is treated as page 1.
        	pageNum = this.getIntent().getExtras().getInt(PAGE_NUM);
        	if(pageNum == 0){
        		pageNum = 1;
        	}
        	albumName = bundle.getString(AlbumListActivity.ALBUM_NAME);
        	albumDomain = bundle.getString(AlbumListActivity.ALBUM_DOMAIN);
        	albumTitle = bundle.getString(AlbumListActivity.ALBUM_TITLE);
        }
    	// A page saved before the screen was made again wins over the extras.
    	if(savedInstanceState != null){
    		pageNum = savedInstanceState.getBundle(BUNDLE_MAP).getInt(BUNDLE_GRID_PAGE_NUM);
    	}
    	
    	AppConfig app = getAlbumService().getAppConfig();
		// No config, or a max of 0, takes the album's count, else falls back to 32 pictures.
		if(app!=null  && app.getMaxPicNum() != 0){
			totalCount = app.getMaxPicNum();
		}else if(bundle != null && bundle.getInt(AlbumListActivity.MAX_ALBUM_PIC_NUM) != 0){
			totalCount = bundle.getInt(AlbumListActivity.MAX_ALBUM_PIC_NUM);
		}else{
			totalCount = Constants.MAX_PIC_NUM_FOR_TEMP;
		}
		// For example, a domain ending in "/" and album "cats" give
		// ".../jigsaw/images/cats/thumbs/", and picture 39 becomes ".../thumbs/39.jpg".
		prefix = albumDomain + "jigsaw/images/" + albumName + "/thumbs/";
		// 12 levels per page
		totalPage = totalCount/Constants.PAGE_SIZE;
		if(totalCount % Constants.PAGE_SIZE != 0){
			totalPage = totalPage + 1;
		}
		// A middle page enables both arrows, the last page only PREV, and page 1 only NEXT. With a
		// single page, neither arrow is enabled.
		boolean ifEnablePre = false;
		boolean ifEnableNext = false;
		if(totalPage >1){
			if(pageNum>1 && pageNum<totalPage){
				ifEnablePre = true;
				ifEnableNext = true;
			}else if(pageNum == totalPage){ 
				ifEnablePre = true;
			}else if(pageNum == 1){ 
				ifEnableNext = true;
			}
		}
		
		makeBottom(ifEnablePre,ifEnableNext);
		// Must run before the adapter is built, because the adapter's row count is urls.length.
		this.constructUrls(pageNum,totalCount);
		listViewAdapter = new ListViewAdapter(this, urls.length);
		downloadPhotosTask = (DownloadPhotosTask) new DownloadPhotosTask(urls).execute();
		listView = (ListView) findViewById(R.id.listView_image);
		listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new ItemClickListener());
        // Item id 0 is handled in onContextItemSelected. Id 1, Cancel, falls through to the
        // superclass there.
        listView.setOnCreateContextMenuListener( new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)            {
                menu.setHeaderTitle("Acme Games");             
                menu.add(0, 0, 0, "Add to Favorites");
                menu.add(0, 1, 9, "Cancel");
            }
        });
        
    }     
    
    /**
     * Lists the page's pictures from the highest number down. With 50 pictures and 12 per page,
     * page 1 covers 50 down to 39 and page 5 covers 2 and 1. It rebuilds urls and picNames from
     * scratch on each call.
     */
    public void constructUrls(int pageNum,int totalCount){
    	picNames = "";
    	// Page 5 of 50 at 12 per page: start = 50 - 48 = 2 and end = 50 - 60 = -10.
    	int start = totalCount-(pageNum-1)*Constants.PAGE_SIZE;
		int  end = totalCount-pageNum*Constants.PAGE_SIZE;
		// The last page can run past picture 1. Clamping to 0 keeps it at picture 1, so page 5
		// above gets 2 URLs.
		if(end < 0){
			end = 0;
		}
		int j = 0;
		urls = new String[start-end];
		for(int i=start;i>end;i--,j++){
			urls[j] = prefix + i + ".jpg";
			// The last number gets no trailing comma, so picNames reads like "2,1".
			if(i==end+1){
				picNames = picNames+i;
			}else{
				picNames = picNames+i+",";
			}
		}
    }
    
    @Override
	protected void onDestroy() {
		// Also closed in onPause, so a later getAlbumService call on this instance reopens it.
		getAlbumService().closeDB();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		getAlbumService().closeDB();
		super.onPause();
	}

	@Override
    protected void onResume() {
		// An item click clears the flag before opening a puzzle. Coming back resets it so loading
		// can run again.
		isContinue = true;
    	super.onResume();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Page, prefix and position are saved; onCreate reads the page back.
    	outState.putBundle(BUNDLE_MAP, saveState());
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Handles "Add to Favorites". The picture number comes from the long-pressed row's hidden
     * text, and one of the two managed dialogs reports the result.
     */
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handle = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case 0:
			{
				// The row tag is the ListViewHolder set in getView. infoItem holds the bare
				// picture number, written by getView for every row.
				ListViewAdapter.ListViewHolder holder = (ListViewAdapter.ListViewHolder) info.targetView.getTag();
				String picNo = holder.infoItem.getText().toString();
				boolean ifExists = getAlbumService().checkIfFavoriteExists(picNo);
				if(ifExists){
					showDialog(HOME_FAV_EXISTS);
				}else{
					getAlbumService().addFavoriteRecord(picNo);
					holder.favoriteImage.setImageResource(R.drawable.favorite_yes);
					// Also marking the loaded photo keeps the filled star when getView redraws or
					// recycles the row. If the photo has not arrived yet, only the visible icon
					// changes.
					if (photos.get(urls[info.position]) != null) {
						photos.get(urls[info.position]).setFavorite(true);
					}
					showDialog(HOME_ADD_FAV_SUCCESS);
				}
			}
			break;
		default:
			handle = super.onContextItemSelected(item);
		}

		return handle;
	}
    
    /**
     * Only the page number is used when onCreate restores from this bundle.
     */
    public Bundle saveState() {
		Bundle map = new Bundle();
			map.putInt(BUNDLE_GRID_PAGE_NUM, pageNum);
			map.putString(BUNDLE_GRID_PREFIX, prefix);
			map.putInt(BUNDLE_GRID_POSITION, position);
		return map;
	}
    
   	/**
   	 * These four lists are index-aligned: entry i of each gives the intent, title, icon states and
   	 * enabled flag of bottom tab i.
   	 */
   	private List<Intent> intentListBottom;	// Intent Bottom
	private List<String> titleListBottom;	// Title List Bottom
	private List<int[]> statesBottom;	// The State List Of the Resource
	private List<Boolean> ifEnabled;
	private LinearLayout bottomLinear;	// the Linear layout of the Bottom
	private HorizontalScrollView bottomBar;	// the BottomBar List
	private int defaultOffShadeBottom;	// the defaultOffShadeBottom
	private int defaultOnShadeBottom;	// the defaultOnShadeBottom
	private ViewGroup.LayoutParams bottomLayoutParams;	
	
	// Add the Tab Bottom
		protected void addTabBottom(String title, int icon, Intent intent,boolean notificationNum,boolean ifEn) {
			// Initialize the defaultShades
			int[] state = {
					icon,
					this.defaultOffShadeBottom,
					this.defaultOnShadeBottom
			};
			// Each call appends to all four lists together, which keeps them aligned.
			statesBottom.add(state);
			intentListBottom.add(intent);
			titleListBottom.add(title);
			ifEnabled.add(ifEn);
		}
	
	/**
	 * Back opens a quit confirmation instead of leaving at once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Exit dismisses the dialog and finishes this activity. Stay only dismisses it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to quit ?");
		builder.setTitle("Acme Games");
		builder.setPositiveButton("Exit",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					ImageListActivity.this.finish();
				}
			});
		builder.setNegativeButton("Stay",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}
	
	/**
	 * Dispatches on the tags that makeBottom gives the tabs: "bottom0" is PREV, "bottom1" is MENU
	 * and "bottom2" is NEXT.
	 */
	public void onClick(View v) {
		if ("bottom0".equals(v.getTag())) {
			if(pageNum-1 > 0){
				// Stops the running task's loop at its next picture. The new task's doInBackground
				// sets the flag back to true.
				isContinue = false;
				pageNum = pageNum-1;
				constructUrls(pageNum,totalCount);
				// A fresh map and adapter sized to the new urls length, so rows of the new page
				// start with progress bars.
				photos = null;
				photos = new HashMap<String, Photo>();
				listViewAdapter = new ListViewAdapter(ImageListActivity.this, urls.length);
				listView.invalidate();
				downloadPhotosTask = (DownloadPhotosTask) new DownloadPhotosTask(urls).execute();
				listView.setAdapter(listViewAdapter);
				// makeBottom gives each tab its index as view id, so id 2 is NEXT. After stepping
				// back there is always a later page, so NEXT is shown.
				View nextV = findViewById(2);
				nextV.setVisibility(View.VISIBLE);
				nextV.setClickable(true);
				// Hides PREV once page 1 is reached. For example, going from page 2 to page 1
				// gives 1 - 1 = 0.
				if(pageNum-1 <= 0){
					v.setVisibility(View.INVISIBLE);
					v.setClickable(false);
				}
			 }
		     
		}
		if ("bottom1".equals(v.getTag())) {
			openOptionsMenu();
		}
		if ("bottom2".equals(v.getTag())) {
			// For example, with 5 pages, moving from page 4 to page 5 is allowed, but from page 5
			// it is not.
			if(pageNum+1 <= totalPage){
				isContinue = false;
				pageNum = pageNum+1;
				constructUrls(pageNum,totalCount);
				photos = null;
				photos = new HashMap<String, Photo>();
				listViewAdapter = new ListViewAdapter(ImageListActivity.this, urls.length);
				listView.invalidate();
				downloadPhotosTask = (DownloadPhotosTask) new DownloadPhotosTask(urls).execute();
	
				listView.setAdapter(listViewAdapter);
				
				// View id 0 is the PREV tab. After stepping forward there is always an earlier
				// page.
				View preV = findViewById(0);
				preV.setVisibility(View.VISIBLE);
				preV.setClickable(true);
				// Hides NEXT when the new page is the last one.
				if(pageNum+1 > totalPage){
					v.setVisibility(View.INVISIBLE);
					v.setClickable(false);
				}
			}
		}
	}
	
	/**
	 * The MENU tab opens this same menu through openOptionsMenu.
	 */
	@Override
        public boolean onCreateOptionsMenu(android.view.Menu menu) {
                super.onCreateOptionsMenu(menu);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.main_menu, menu);
                return true;
        }
        
        /**
         * Only the exit item is handled. Any other item returns false.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) 
        {
                switch(item.getItemId())
                {
                case R.id.main_exit:
                        finish();
                        return true;
                default:
                // Default option.
                return false;
                }
        }
        
	
	/**
	 * Builds the PREV, MENU and NEXT tabs in that order. onClick's tags and findViewById(0) and
	 * findViewById(2) depend on this order.
	 */
	protected void makeBottom(boolean ifEnablePre,boolean ifEnableNext) {
		
		this.intentListBottom = new ArrayList<Intent>();
		this.titleListBottom = new ArrayList<String>();
		this.statesBottom = new ArrayList<int[]>();
		this.ifEnabled = new ArrayList<Boolean>();
		
		this.defaultOffShadeBottom = Color.TRANSPARENT;
		this.defaultOnShadeBottom =0x00000007;

		this.bottomBar = (HorizontalScrollView) findViewById(R.id.bottomBar);
		this.bottomLinear = (LinearLayout) findViewById(R.id.bottomLinear);
		// Each tab is a third of the screen width, so the three tabs fill the bar.
		this.bottomLayoutParams = new ViewGroup.LayoutParams(getScreenWidth() / 3,
				ViewGroup.LayoutParams.FILL_PARENT);
		
		// the Previous item
		Intent intent = new Intent(this, DemoActivity2.class);
		addTabBottom("PREV", R.drawable.controlbar_backward_enable, intent ,false,ifEnablePre);
		
		// the Common item
		intent = new Intent(this, ImageListActivity.class);
		addTabBottom("MENU", R.drawable.controlbar_menu, intent ,false,true);
		
		// the Next item
		intent = new Intent(this, DemoActivity1.class);
		addTabBottom("NEXT", R.drawable.controlbar_forward_enable, intent ,false,ifEnableNext);
		
		for (int i = 0; i < this.intentListBottom.size(); i++) {
			// the root View  
			LinearLayout buttonItem = new LinearLayout(this);
			buttonItem.setOrientation(LinearLayout.VERTICAL);
			buttonItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			buttonItem.setPadding(0, 5, 0, 0);
			
			// TextItem
			TextView txtView = new TextView(this);
			txtView.setText(this.titleListBottom.get(i));
			txtView.setTextSize(10);
			txtView.setPadding(0, 0, 0, 0);
			txtView.setTypeface(Typeface.DEFAULT_BOLD);
			txtView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);// Center
			txtView.setEnabled(true);
			

			// IcontItem
			ImageView bottomImg = new ImageView(this);
			// The tag and id both come from the index, which ties each view to its place in the
			// lists.
			buttonItem.setTag("bottom" + i);
			buttonItem.setId(i);
			buttonItem.setOnClickListener(this);

			// state
			int[] state = this.statesBottom.get(i);
			// addTabBottom always stores three values, so only this last branch builds and adds a
			// tab.
			if (state.length == 1) {

			} else if (state.length == 2) {

			} else if (state.length == 3) {
				bottomImg.setImageResource(state[0]);
				buttonItem.setBackgroundResource(R.drawable.bottom_selector);
				buttonItem.addView(bottomImg, 0);
				buttonItem.addView(txtView, 1);
				
				// INVISIBLE keeps the tab's slot, so MENU stays in the middle when an arrow is
				// hidden.
				if(!ifEnabled.get(i)){
					buttonItem.setClickable(false);
					buttonItem.setVisibility(View.INVISIBLE);
				}
				bottomLinear.addView(buttonItem, i, this.bottomLayoutParams);
			}
		}

	}
	
	
	
	/**
	 * For each URL of the page, uses the thumbnail cached on external storage or downloads it,
	 * adds its finished and favorite state, and hands a Photo to the listener. It runs on the
	 * task's worker thread.
	 */
	public List<Photo> downLoadImage(Photo.PhotoDownloadListener photoDownloadListener) {  
		
		List<String> urlsList = Arrays.asList(urls);  
		List<Photo> result = null;  
		InputStream in = null;  
		Photo photo = null;
		Drawable draw = null;
		FinishedLevel finishedLevel = null;
		boolean ifFavorite = false;
		// Both lookups run once per page with the comma list, not once per picture.
		List<String> favoriteList = getAlbumService().getFavoritePicNames(picNames);
		Map<String,FinishedLevel> finishedMap = getAlbumService().getFinishedPicNames(picNames);
		File sdCard = Environment.getExternalStorageDirectory();
		boolean canUseSD = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		for (int i = 0; i < urlsList.size(); i++) {  
	            String url = urlsList.get(i);  
	            if(!isContinue){
	            	break;
	            }
	            try {  
	                	position = i;
	                	// ".../thumbs/39.jpg" becomes "39" and then "39.thumb", the name of the
	                	// cached thumbnail.
	                	String fileName = url.substring((prefix).length(),url.length() - (".jpg").length());
	                	fileName = fileName+".thumb";
	                	boolean isFileExist = Utility.isImageExistsInSD(sdCard, albumName, 2, fileName);
	                	if(!isFileExist){
	                		Log.i("grid pics not exists in sd card", "start download image");  
	                		URL downloadUrl = new URL(url);
	    					URLConnection connection = downloadUrl.openConnection();  
	    					connection.setReadTimeout(Constants.CONN_TIME_OUT);  
	    					connection.setConnectTimeout(Constants.CONN_TIME_OUT);  
	    					in = connection.getInputStream();  
	    					// createFromStream returns null if it cannot decode the data, in which
	    					// case the write to external storage is skipped.
	    					draw = Drawable.createFromStream(new FlushedInputStream(in), "acme");
	    					if(canUseSD && draw != null && Utility.ifSdHasEnoughStorage()){
	    						Utility.writeDrawableToSdCard(sdCard,albumName,2,draw,fileName);
	    					}
	                	}else{
	                		Log.i("grid pics exists in sd card", "start read image"); 
	                		draw = Utility.ReadDrawableFromSd(sdCard,albumName,2,fileName);
	                		// A cached file that cannot be read is deleted and fetched again, then
	                		// cached anew.
	                		if(draw == null){
	                			Utility.removeFromSDCard(sdCard, albumName, 2, fileName);
	                			URL downloadUrl = new URL(url);
		    					URLConnection connection = downloadUrl.openConnection();  
		    					connection.setReadTimeout(Constants.CONN_TIME_OUT);  
		    					connection.setConnectTimeout(Constants.CONN_TIME_OUT);  
		    					in = connection.getInputStream();  
		    					draw = Drawable.createFromStream(new FlushedInputStream(in), "acme");
		    					if(canUseSD && draw != null && Utility.ifSdHasEnoughStorage()){
		    						Utility.writeDrawableToSdCard(sdCard,albumName,2,draw,fileName);
		    					}
	                		}
	                		Log.i("grid pics exists in sd card", "end read image"); 
	                	}
	                	// The bare number, such as "39", is the key used by the finished map and
	                	// the favorites list.
	                	String picName = url.substring(prefix.length(),
	    						url.length() - ".jpg".length());
	    				if(finishedMap!=null &&finishedMap.containsKey(picName)){
	    					finishedLevel = finishedMap.get(picName);
	    				}
	    				if(favoriteList!= null && favoriteList.contains(picName)){
	    					ifFavorite = true;
	    				}
	                	photo = new Photo(draw,url,finishedLevel,ifFavorite);
	                	photoDownloadListener.onPhotoDownloadListener(photo);
	                	// The flag is set only on this success path, so a failed last picture
	                	// leaves it false.
	                	if(i==urlsList.size()-1){
	                		isFinishLoading = true;
	                	}
	                	// These locals are declared outside the loop, so they are reset here.
	                	// Otherwise one picture's level or favorite flag would carry over to the
	                	// next.
	                	draw = null;
	                	finishedLevel = null;
	    				ifFavorite = false;
	                } catch (SocketException e) {
	                	e.printStackTrace();  
	                	photo = new Photo(draw,url,finishedLevel,ifFavorite);
	                	photoDownloadListener.onPhotoDownloadListener(photo);
	                	draw = null;
	                	finishedLevel = null;
	    				ifFavorite = false;
	                }catch (FileNotFoundException e) {  
	    				e.printStackTrace();  
	    				photo = new Photo(draw,url,finishedLevel,ifFavorite);
	                	photoDownloadListener.onPhotoDownloadListener(photo);
	                	draw = null;
	                	finishedLevel = null;
	    				ifFavorite = false;
	    			} catch (SocketTimeoutException e1) {  
	    				e1.printStackTrace();  
	    				photo = new Photo(draw,url,finishedLevel,ifFavorite);
	                	photoDownloadListener.onPhotoDownloadListener(photo);
	                	draw = null;
	                	finishedLevel = null;
	    				ifFavorite = false;
	    			} catch (OutOfMemoryError e) { 
	    				photo = new Photo(draw,url,finishedLevel,ifFavorite);
	                	photoDownloadListener.onPhotoDownloadListener(photo);
	                	draw = null;
	                	finishedLevel = null;
	    				ifFavorite = false;
	    			} catch (Exception e) {  
	    				e.printStackTrace();  
	    				photo = new Photo(draw,url,finishedLevel,ifFavorite);
	                	photoDownloadListener.onPhotoDownloadListener(photo);
	                	draw = null;
	                	finishedLevel = null;
	    				ifFavorite = false;
	                }finally{
	                	// Runs after each picture. in stays null when the cached copy was read
	                	// without a download.
	                	if (in != null) {  
	                		try {  
	                			in.close();
	                			in = null;
	                			System.gc();
	                		} catch (IOException e) {  
	                			e.printStackTrace();  
	                		}  
	                	}                
	                }
        }  
		return result;  
	}
	
	/**
	 * Wraps a stream so that skip returns fewer bytes than asked only at the end of the stream.
	 * Some decoders would read a short skip as the end of the data.
	 */
	public static class FlushedInputStream extends FilterInputStream {
	    public FlushedInputStream(InputStream inputStream) {
	        super(inputStream);
	    }

	    public long skip(long n) throws IOException {
	        long totalBytesSkipped = 0L;
	        while (totalBytesSkipped < n) {
	            long bytesSkipped = in.skip(n - totalBytesSkipped);
	            // A zero-length skip does not mean EOF. Reading one byte tells a stalled stream
	            // from a finished one.
	            if (bytesSkipped == 0L) {
	                  int b = read();
	                  if (b < 0) {
	                    break;  // we reached EOF
	                  } else {
	                    bytesSkipped = 1; // we read one byte
	                  }
	           }
	            totalBytesSkipped += bytesSkipped;
	        }
	        return totalBytesSkipped;
	    }
	}
	
	/**
	 * Opens the tapped picture as a puzzle, passing the album extras and the current page so the
	 * puzzle screen has the same album details.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

    	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    		// Stops this page's download before leaving. onResume sets the flag back to true.
    		isContinue = false;
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ImageListActivity.this);
			// Throws NumberFormatException if the stored mode is not a number. With no setting,
			// "0" picks DoJigsawActivity.
			currentGameMode = Integer.parseInt(settings.getString("jigsaw_mode", "0"));
			Intent intent;
			if(currentGameMode == 0){
				intent = new Intent(mContext,DoJigsawActivity.class);
			}else{
				intent = new Intent(mContext,DoJigsawProfessionalActivity.class);
			}
			
			// The text between the last "/" and the last ".", so ".../thumbs/39.jpg" gives 39.
			int currentPicNo = Integer.parseInt(urls[position].substring(urls[position].lastIndexOf("/")+1, urls[position].lastIndexOf(".")));
			intent.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, totalCount);
			intent.putExtra(AlbumListActivity.ALBUM_NAME, albumName);
			intent.putExtra(AlbumListActivity.ALBUM_DOMAIN, albumDomain);
			intent.putExtra(AlbumListActivity.ALBUM_TITLE, albumTitle);
			intent.putExtra(ImageListActivity.PAGE_NUM, pageNum);
			intent.putExtra(DoJigsawActivity.CURRENT_PIC_NO, currentPicNo);
			ImageListActivity.this.startActivity(intent);
    	}
    }
    
    /**
     * Download the photos in the background and listen when a photo is downloaded
     */
    class DownloadPhotosTask extends AsyncTask<Void, Photo, Void> implements Photo.PhotoDownloadListener {
        private String[] urls;

        public DownloadPhotosTask(String[] urls) {
    		this.urls = urls;
    	}

        /**
         * Runs on the UI thread before doInBackground starts.
         */
        public void onPreExecute(){
          isFinishLoading = false;
        }

    	/**
    	 * Runs on a worker thread and returns only when the loop ends or isContinue stops it.
    	 */
    	public Void doInBackground(Void... nothing) {
    		isContinue = true;
    		downLoadImage(this);
    		return null;
    	}
    	
    	/**
    	 * Called from the worker thread. publishProgress passes the photo to onProgressUpdate on
    	 * the UI thread. Once the task is cancelled, photos are dropped.
    	 */
    	public void onPhotoDownloadListener(Photo photo) {
    		if( photo != null && !isCancelled()) {
    			publishProgress(photo);
    		}
    	}

    	/**
    	 * Runs on the UI thread, as do the page changes that replace the photos map.
    	 */
    	public void onProgressUpdate(Photo ... photos) {
    		for (Photo photo : photos) {
    			listViewAdapter.addPhoto(photo);
    		}
    		listViewAdapter.notifyDataSetChanged();	    		
    	}
    }

    /**
     * Adapter to display a ListView
     */
    public class ListViewAdapter extends BaseAdapter {
    	
    	private LayoutInflater mInflater;
    	/**
    	 * Fixed at construction to the page's URL count, so all rows exist from the start and fill
    	 * in as photos arrive.
    	 */
    	private int size;
    	
    	public ListViewAdapter(Context context, int size) {
        	mInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	this.size = size;
    	}
    	
    	/**
    	 * Duplicate URLs are ignored, so the first photo reported for a URL is the one kept.
    	 */
    	public void addPhoto(Photo photo) {
    		if (!photos.containsKey(photo.getUrl())) {
    			photos.put(photo.getUrl(), photo);
    		}
    	}
    	
    	public void notifyDataSetChanged() {
    		super.notifyDataSetChanged();
    	}
    	
    	public int getCount() {
    		return size;
    	}

    	/**
    	 * Returns null for a row whose photo has not arrived yet.
    	 */
    	public Object getItem(int position) {
            return photos.get(urls[position]);
        }

        public long getItemId(int position) {
            return position;
        }

    	/**
    	 * Recycles row views through the holder kept in each view's tag. Rows without a photo show
    	 * the app icon and a progress bar; rows with one show the thumbnail or the error image,
    	 * the level title and the status icons.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder;
    		if (convertView == null) {
    			int singleImgWidth = (getScreenWidth()+0 - 10) / 2;
    			
				convertView = mInflater.inflate(R.layout.listview_item, null);
                holder = new ListViewHolder();
                holder.imageItem = (ImageView) convertView.findViewById(R.id.image_list_image);
                holder.imageItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
        		holder.imageItem.setPadding(0, 0, 0, 0);
        		holder.finishImage = (ImageView) convertView.findViewById(R.id.list_finish_image);
        		holder.favoriteImage = (ImageView) convertView.findViewById(R.id.list_favorite_image);
        		holder.textItem = (TextView) convertView.findViewById(R.id.list_image_title);
        		holder.infoItem = (TextView) convertView.findViewById(R.id.list_image_gone);
        		holder.textItem.setPadding(0, 0, 0, 0);
        		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.list_progress);
        		convertView.setTag(holder);
    		} else {
    			holder = (ListViewHolder) convertView.getTag(); 
    		}
    		// Recycled rows keep the last icons they showed, so both are reset before this row's
    		// state is applied.
    		holder.finishImage.setImageResource(R.drawable.finished_no);
    		holder.favoriteImage.setImageResource(R.drawable.favorite_no);
    		// The hidden field holds the bare number, which the context menu reads to add the
    		// favorite.
    		holder.infoItem.setText(urls[position].substring(urls[position].lastIndexOf("/")+1, urls[position].lastIndexOf(".")));
			 if (photos.containsKey(urls[position])) {
	    		 if(photos.get(urls[position]).getDraw() == null){
	    			 holder.imageItem.setImageResource(R.drawable.error_s);
	    		 }else{
	    			 holder.imageItem.setImageDrawable(photos.get(urls[position]).getDraw());
	    		 }
				
	    		 if(photos.get(urls[position]).getFinishedLevel()!=null){
	    			 holder.finishImage.setImageResource(R.drawable.finished_yes);
	    		 }
	    		 if(photos.get(urls[position]).isFavorite()){
	    			 holder.favoriteImage.setImageResource(R.drawable.favorite_yes);
	    		 }
	    		 holder.textItem.setText("Level "+urls[position].substring(urls[position].lastIndexOf("/")+1, urls[position].lastIndexOf(".")));
	    		 hideProgress(holder.progressBar);			
	        } else {
	        	holder.imageItem.setImageResource(R.drawable.icon);
	        	showProgress(holder.progressBar);
	        }
             
             return convertView;
        }
        
        public class ListViewHolder {
        	ImageView imageItem;
        	ImageView finishImage;
        	ImageView favoriteImage;
        	TextView textItem;
        	TextView infoItem;
        	ProgressBar progressBar;
        }
    }
    
    private void hideProgress(ProgressBar progress) {
    	// Only changes visibility when it differs, so redrawing loaded rows does no extra layout
    	// work.
    	if (progress.getVisibility() != View.GONE) {
    		progress.setVisibility(View.GONE);
    	}
    }
    
    private void showProgress(ProgressBar progress) {
    	if (progress.getVisibility() != View.VISIBLE) {
    		progress.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Ids for showDialog, built in onCreateDialog.
     */
    private static final int HOME_ADD_FAV_SUCCESS = 1;
	
	private static final int HOME_FAV_EXISTS = 2;
	
	/**
	 * Android creates a managed dialog once per id and reuses it. The success listener reads the
	 * fields only when OK is tapped, so it always sends the current page and album.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case HOME_ADD_FAV_SUCCESS:
				dialog = new AlertDialog.Builder(ImageListActivity.this)
					.setTitle("")
					.setMessage("Add favorite success! ")
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// After a successful add, OK opens the index screen on the current
							// tab, passing the page and album extras.
							Intent intentAfterAdd = new Intent(mContext,IndexActivity.class);
				    		intentAfterAdd.putExtra(ScrollableTabActivity.CURRENT_TAB_INDEX, ScrollableTabActivity.currentTab);
				    		intentAfterAdd.putExtra(PAGE_NUM, pageNum);
				    		intentAfterAdd.putExtra(AlbumListActivity.MAX_ALBUM_PIC_NUM, totalCount);
				    		intentAfterAdd.putExtra(AlbumListActivity.ALBUM_NAME, albumName);
				    		intentAfterAdd.putExtra(AlbumListActivity.ALBUM_DOMAIN, albumDomain);
				    		intentAfterAdd.putExtra(AlbumListActivity.ALBUM_TITLE, albumTitle);
							mContext.startActivity(intentAfterAdd);
						}
					})
					.create();
				break;
			case HOME_FAV_EXISTS:
				dialog = new AlertDialog.Builder(ImageListActivity.this)
				.setTitle("")
				.setMessage("The level you clicked is already in your favorite ! ")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();
			break;
		}
		return dialog;
	}
	
    /**
     * Used for the bottom tab width.
     */
    protected int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
    
    /**
     * Like setNoTitle, this must run before setContentView.
     */
    public void setFullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	public void setNoTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
}
