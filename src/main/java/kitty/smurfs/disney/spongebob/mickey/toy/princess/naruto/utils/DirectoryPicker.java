/*
 * Runs a folder browser that saves one downloaded picture as a JPEG into the folder the user
 * picks. onCreate reads the file name (and an optional album) from the launching Intent, starts an
 * asynchronous download of the picture, and lists the starting folder. Moving between folders
 * always goes through updateList, which rebuilds mFolderInfoList, refreshes PickerAdapter and
 * picks a list animation at random. The folders passed through are kept on mDirHistory for the
 * Back key. Save writes the picture as mCurDir + mFileName + ".jpg", asks before overwriting an
 * existing file, and returns the chosen folder to the caller.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.Random;
import java.util.Stack;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity.AlbumListActivity;

public class DirectoryPicker extends Activity {

  private static final String CLASS = "org.thinking.jigsaw.DirectoryPicker";
  private static final String TAG = "DirectoryPicker";
  // package-wide constants
  private static final String PACKAGE_NAME = "org.thinking.jigsaw";
  
  // keys for communication via Intent
  public static final String BACK_DATA = PACKAGE_NAME + ".DirectoryPicker.backdata";
  // preference key for the directory
  public static final String TAG_NAME = PACKAGE_NAME + ".DirectoryPicker.dirname";
  public static final String DEF_DIR = "/sdcard/";     // default initial dir
  public static final String FILE_NAME = PACKAGE_NAME + ".DirectoryPicker.filename";
  private String mFileName;
  
  private Bitmap sourcePic;
  public static final String SOURCE_PIC = PACKAGE_NAME + ".DirectoryPicker.sourcePic";
  public static final String PREF_INFO = PACKAGE_NAME + ".DirectoryPicker.pref_info";
  private String prefix="http://images.example/jigsaw/images/allinonepro/pics/";
  private AsyncImageLoader asyncImageLoader=new AsyncImageLoader();
  
  private static final int DIALOG_OVERWRITE = 1;
  
  // UI variables
  private ListView mListDir;
  private Button mBtnSave;
  private Button mBtnCancel;
  private ProgressBar progressBar;
  private ImageView jigsawImageDetail;
  // current directory
  private String mCurDir = DEF_DIR;
  // all files, sub-dirs in current folder
  private ArrayList<FileInfoHolder> mFolderInfoList = new ArrayList<FileInfoHolder>();
  // history path
  private Stack<String> mDirHistory = new Stack<String>();
  // animations
  AnimationSet mCascadeAnimSet = new AnimationSet(true);
  AnimationSet mReverseOrderAnimSet = new AnimationSet(true);


  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Bundle extras = getIntent().getExtras();
    // getExtras() must not return null here, so the launching Intent has to carry at least
    // FILE_NAME.
    mFileName = extras.getString(FILE_NAME);
    String albumName = extras.getString(AlbumListActivity.ALBUM_NAME);
    if (albumName != null) {
      // With an album the picture URL becomes domain + "jigsaw/images/" + album + "/pics/" + file
      // name + ".jpg"; without one the default prefix field is used.
      prefix = extras.getString(AlbumListActivity.ALBUM_DOMAIN) + "jigsaw/images/" + albumName + "/pics/";
      asyncImageLoader = new AsyncImageLoader(albumName);
    }
    
    setContentView(R.layout.directorypicker);
    progressBar=(ProgressBar)findViewById(R.id.progressDirectPicker);
    jigsawImageDetail=(ImageView)findViewById(R.id.JigsawImageDetail);
    initViews();
    createAnimations();
    updateList();
    // The download runs asynchronously, so sourcePic stays null until it finishes and Save does
    // nothing before then.
    loadImage(prefix+mFileName+".jpg");
  }
  
 
  
  /**
   * 异步下载图片
   * @param currentUrl
   */
  protected void loadImage(final String currentUrl) {
	    asyncImageLoader.loadImageFromUrl(jigsawImageDetail, currentUrl,progressBar,new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap,String imageUrl,ImageView imageView) {
                // A failed download leaves sourcePic as it was, so a null bitmap never replaces a
                // good one.
                if(bitmap!=null){
                	sourcePic=bitmap;               
                 }
	          }
          },prefix);
}
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean bResult = false;
    switch(keyCode) {
    // Back first walks back through the folder history; only when goBackFolder finds nothing to
    // pop does the key reach the default handling, which closes the activity.
    case KeyEvent.KEYCODE_BACK:     // go back to previous folder
      if(goBackFolder()) {
        bResult = true;
        break;
      }
      // no history left: fall through to default handling
    default:
      bResult = super.onKeyDown(keyCode, event);
      break;
    }
    return bResult;
  }
  
  @Override
  public void finalize() {
    // recycle members
    mFolderInfoList.clear();
    mFolderInfoList = null;
    mDirHistory.clear();
    mDirHistory = null;
    mCascadeAnimSet = null;
    mReverseOrderAnimSet = null;
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dlg = null;
    switch(id) {
    // Only DIALOG_OVERWRITE is built here; any other id returns null.
    case DIALOG_OVERWRITE:
      dlg = createOverwriteDialog();
      break;
    }
    return dlg;
  }
  
  private void initViews() {
    mListDir = (ListView)findViewById(R.id.directorypicker_lv_directory);
    mBtnSave = (Button)findViewById(R.id.directorypicker_btn_save);
    mBtnCancel = (Button)findViewById(R.id.directorypicker_btn_cancel);
    
    mBtnSave.setOnClickListener(mLsnSave);
    mBtnCancel.setOnClickListener(mLsnCancel);
    mListDir.setAdapter(new PickerAdapter(this));
    mListDir.setOnItemClickListener(mLsnListItemClick);
  }
  
  private View.OnClickListener mLsnSave = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if(sourcePic!=null)
      savePic();
    }
  };
  
  private View.OnClickListener mLsnCancel = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      onCancel();
    }
  };
  
  private AdapterView.OnItemClickListener mLsnListItemClick = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
      try {
        // Outside the root the adapter shows an "up" row at position 0, so list positions are
        // shifted by one; e.g. tapping position 3 opens mFolderInfoList entry 2. At the root the
        // positions map directly.
        if(isRootDir()) {
          goSubFolder(mFolderInfoList.get(pos));
        } else {
          if(pos == 0) {       // up layer
            goUpFolder();
          } else {
             int index = pos -1;
            goSubFolder(mFolderInfoList.get(index));
          }
        }        
      } catch(Exception e) {
        Log.e(TAG, e.getMessage());
      }
    }
  };
  
  private Dialog createOverwriteDialog() {
    String msg = getResources().getString(R.string.directorypicker_dlg_overwrite_message);
    // The message shows the path without the ".jpg" suffix that savePic actually writes.
    String fullpath = mCurDir + mFileName;
    return new AlertDialog.Builder(this)
    .setTitle(R.string.directorypicker_dlg_overwrite_caption)
    .setMessage(String.format(msg, fullpath))
    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
    	// remove the existing file so savePic writes instead of asking again
    	new File(mCurDir + mFileName + ".jpg").delete();
    	// After the delete, savePic takes its write branch; if the delete did not remove the file,
    	// savePic shows this dialog again.
    	savePic();
      }
    })
    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    })
    .create();
  }
  
  private String getInitDir() {   
    String sd = "";
    try {
      sd = this.getSharedPreferences(PREF_INFO, 0).getString(TAG_NAME, "");
    } catch(Exception e) {
      Log.e(TAG, e.getMessage());
    }
    // An empty stored value (or a failed read) falls back to DEF_DIR.
    if(sd.length() <= 0) {         // default path
      sd = DEF_DIR;
    }
    return sd;
  }
  
  private boolean isRootDir() {
    // Only the exact string "/" counts as the root; the "up" row and goUpFolder both depend on
    // this check.
    return mCurDir.equals("/");
  }
  
  private void updateList() {
	// The steps run in order: refill the data, tell the adapter, retitle the screen with the new
	// path, then choose the layout animation.
	listFiles();
	PickerAdapter a = (PickerAdapter)mListDir.getAdapter();
	if(a != null) {
	  a.notifyDataSetChanged();	    	    
	}
	setTitle(mCurDir);	      	    
	addAnimations();
  }
  
  private void addHistory() {
    // Called before mCurDir changes, so the stack holds the folder being left; going up pushes
    // history too, so Back after "up" returns to the child folder.
    mDirHistory.push(mCurDir);
  }
  
  private class PickerFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String filename) {
	  // Every entry is accepted, hidden names included.
	  return true;
	}
  }
  
  private void listFiles() {
    try {
      File f = new File(mCurDir);
      PickerFilter filter = new PickerFilter();
      File[] files = f.listFiles(filter);
      // listFiles returns null when the path cannot be read or is not a folder; both that case and
      // an empty folder leave an empty list.
      if(files == null || files.length < 1) { 
        mFolderInfoList.clear();
        return;
      }
      // File.compareTo orders by path name, so entries come out in path order before being split.
      if(files.length > 1)
        Arrays.sort(files);
      // directories first, then files
      ArrayList<Integer> dirIndex = new ArrayList<Integer>();
      ArrayList<Integer> fileIndex = new ArrayList<Integer>();
      for(int i=0; i<files.length; i++) {
        if(files[i].isDirectory()) {
          dirIndex.add(i);
        } else {
          fileIndex.add(i);
        }
      }
      mFolderInfoList.clear();
      // dir and file list
      for(int i:dirIndex) {
        FileInfoHolder h = new FileInfoHolder();
        h.mName = files[i].getName();
        h.mIsDir = true;
        mFolderInfoList.add(h);
      }
      for(int i:fileIndex) {
        FileInfoHolder h = new FileInfoHolder();
        h.mName = files[i].getName();
        h.mIsDir = false;
        mFolderInfoList.add(h);
      }
      files = null;
      dirIndex.clear();
      fileIndex.clear();
    } catch(Exception e) {
      Log.e(TAG, e.getMessage());
    }
  }
  
  private void onOk() {
    try {
    	
      Intent it = new Intent();
      // The caller reads the chosen folder (with its trailing "/") from the "M_DIR" extra.
      it.putExtra("M_DIR", mCurDir);
      setResult(RESULT_OK, it);
      finish();
    } catch(Exception e) {
      Log.e(TAG, e.getMessage());
    }
  }
  
  private void onCancel() {
    setResult(RESULT_CANCELED);
    finish();
  }
  
  /**
   * One row of the listing: the entry's name without its path, and whether it is a folder.
   */
  private class FileInfoHolder {
    boolean mIsDir;
    String  mName;
    
    public FileInfoHolder() {
    }
  }
  
  private class PickerAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
    private Bitmap mFolderIcon;
    private Bitmap mUpFolder;
    private Bitmap mFileIcon;
    private Bitmap mPdfIcon;
    private Bitmap mTxtIcon;
    private Bitmap mWordIcon;
    private Bitmap mExcelIcon;
    private Bitmap mPptIcon;
    
    private Bitmap mMusicIcon;
    private Bitmap mVideoIcon;
    private Bitmap mImageIcon;
    private Bitmap mPackageIcon;

	/**
	 * All icons are decoded once here and shared by every row, so getView never decodes bitmaps.
	 */
	public PickerAdapter(Context context) {
	  // cache all images
	  mInflater = LayoutInflater.from(context);
      Resources res = context.getResources();
      mFolderIcon = BitmapFactory.decodeResource(res, R.drawable.folder);
      mUpFolder = BitmapFactory.decodeResource(res, R.drawable.up);
      mFileIcon = BitmapFactory.decodeResource(res, R.drawable.file_blank);
      mPdfIcon = BitmapFactory.decodeResource(res, R.drawable.file_pdf);
      mTxtIcon = BitmapFactory.decodeResource(res, R.drawable.file_txt);
      mWordIcon = BitmapFactory.decodeResource(res, R.drawable.file_word);
      mExcelIcon = BitmapFactory.decodeResource(res, R.drawable.file_blank);
      mPptIcon = BitmapFactory.decodeResource(res, R.drawable.file_blank);
      // audio, video, image file
      mMusicIcon = BitmapFactory.decodeResource(res, R.drawable.file_music);
      mVideoIcon = BitmapFactory.decodeResource(res, R.drawable.file_video);
      mImageIcon = BitmapFactory.decodeResource(res, R.drawable.file_image);
      mPackageIcon = BitmapFactory.decodeResource(res, R.drawable.file_package);
	}

	public int getCount() {
      // One extra row is counted for "up" whenever the current folder is not the root.
      int count = mFolderInfoList.size();
      if(!isRootDir())
        ++count;
      return count;
	}

	public Object getItem(int position) {
	  return position;
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView mIcon;
		TextView mName;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view tag, so the child views are looked
			// up only when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.directorypicker_listitem, null);
				// holds each cell data
				holder = new ViewHolder();
				holder.mIcon = (ImageView) convertView.findViewById(R.id.directorypicker_iv_icon);
				holder.mName = (TextView) convertView.findViewById(R.id.directorypicker_tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (isRootDir()) {
				FileInfoHolder fih = mFolderInfoList.get(position);
				if (fih != null) {
					if (fih.mIsDir) {
						holder.mIcon.setImageBitmap(mFolderIcon);
					} else {
						Bitmap icon = selectFileIcon(fih.mName);
						holder.mIcon.setImageBitmap(icon);
					}
					holder.mName.setText(fih.mName);
				}
			} else {
				// Position 0 is the "up" row here, matching the offset used in the item click
				// handler.
				if (position == 0) {
					holder.mIcon.setImageBitmap(mUpFolder);
					holder.mName.setText(R.string.directorypicker_listview_up);
				} else {
                   int index = position -1;
					FileInfoHolder fih = mFolderInfoList.get(index);
					if (fih != null) {
						if (fih.mIsDir) {
							holder.mIcon.setImageBitmap(mFolderIcon);
						} else {
							Bitmap icon = selectFileIcon(fih.mName);
							holder.mIcon.setImageBitmap(icon);
						}
						holder.mName.setText(fih.mName);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return convertView;
	}
    
    public Bitmap selectFileIcon(String fileName) {
      // Matching is a case-sensitive suffix test without the dot, and the first matching branch
      // wins; e.g. "song.MP3" gets the blank icon, while "camera" ends in "ra" and gets the video
      // icon.
      Bitmap ret = mFileIcon;
      if(fileName.endsWith("pdf")) {
        ret = mPdfIcon;
      } else if(fileName.endsWith("txt")) {
        ret = mTxtIcon;
      } else if(fileName.endsWith("doc") || fileName.endsWith("docx")) {
        ret = mWordIcon;
      } else if(fileName.endsWith("xls") || fileName.endsWith("xlsx")) {
        ret = mExcelIcon;
      } else if(fileName.endsWith("ppt") || fileName.endsWith("pptx")) {
        ret = mPptIcon;
      } else if(fileName.endsWith("zip") || fileName.endsWith("rar") || fileName.endsWith("apk")) {
        ret = mPackageIcon;
      } else if(fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("bmp") ||
                fileName.endsWith("jpeg") || fileName.endsWith("gif")) {
        ret = mImageIcon;
      } else if(fileName.endsWith("mp3") || fileName.endsWith("wma") || fileName.endsWith("wav") ||
                fileName.endsWith("midi") || fileName.endsWith("mid") || fileName.endsWith("amr") ||
                fileName.endsWith("aif") || fileName.endsWith("m4a") || fileName.endsWith("xmf") ||
                fileName.endsWith("ogg")) {
        ret = mMusicIcon;
      } else if(fileName.endsWith("avi") || fileName.endsWith("rm") || fileName.endsWith("mpeg") ||
                fileName.endsWith("mpg") || fileName.endsWith("dat") || fileName.endsWith("ra") ||
                fileName.endsWith("rmvb") || fileName.endsWith("mov") || fileName.endsWith("qt") ||
                fileName.endsWith("mp4") || fileName.endsWith("3gp")) {
        ret = mVideoIcon;
      }
      return ret;
    }
  }
  
  private void goUpFolder() {
    if(!isRootDir()) {
      // go up layer
      int ifind = mCurDir.lastIndexOf("/", mCurDir.length() - 2);
      // A path with no earlier "/" is left unchanged and nothing is pushed to history.
      if(ifind < 0) return;
      addHistory();
      mCurDir = mCurDir.substring(0, ifind + 1);
      // update list    
      updateList();
    }
  }
  
  private boolean goBackFolder() {
    boolean bResult = false;
    try {
      // Returns true only when a folder was popped, which is what tells onKeyDown to consume the
      // Back key.
      if(!mDirHistory.isEmpty()) {
        //  pop the previous directory
        mCurDir = mDirHistory.pop();
        updateList();
        bResult = true;
      }
    } catch(EmptyStackException e) {
      Log.e(TAG, e.getMessage());
    }
    return bResult;
  }
  
  private void goSubFolder(FileInfoHolder h) {
    if(h != null) {
      // Tapping a file does nothing; only folders are entered, and the new path relies on mCurDir
      // already ending in "/".
      if(h.mIsDir) {           // it is a directory 
	    addHistory();
	    mCurDir = mCurDir + h.mName + "/";
        // update list    
	    updateList();
      }
    }
  } 
  
  private void createAnimations() {
    createCascadeAnimation();
    createReverseOrderAnimation();
  }
  
  private void createCascadeAnimation() {
    try {
      Animation ta;
      // fade in
      ta = new AlphaAnimation(0, 1);
      ta.setDuration(100);
      mCascadeAnimSet.addAnimation(ta);
      // move vertically
      ta = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
        Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
      ta.setDuration(150);
      mCascadeAnimSet.addAnimation(ta);
    } catch(Exception e) {
      Log.e(TAG, e.getMessage());
    }
  }
  
  private void createReverseOrderAnimation() {
    try {
      Animation ta;
      // move horizontally
      ta = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, 
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
      ta.setDuration(150);
      mReverseOrderAnimSet.addAnimation(ta);
    } catch(Exception e) {
      Log.e(TAG, e.getMessage());
    }
  }
  
  private void addAnimations() {
    // nextInt() % 2 can be -1, 0 or 1, so taking the absolute value leaves only 0 or 1, picking
    // each animation about half the time.
    int rnd = Math.abs(getRandomNum() % 2);
    switch(rnd) {
    case 0:
      addCascadeAnimation();
      break;
    case 1:
      addReverseOrderAnimation();
      break;
    }
  }
  
  private int getRandomNum() {
    Random r = new Random();
    return r.nextInt();
  }
  
  private void addCascadeAnimation() {
    try {
      LayoutAnimationController ac =  mListDir.getLayoutAnimation();
      // The 0.5 delay applies only when no controller exists yet; later calls reuse the existing
      // controller and change only its animation and order, keeping the delay it was created with.
      if(ac == null) {
        ac = new LayoutAnimationController(mCascadeAnimSet, 0.5f);
      } else {
        ac.setAnimation(mCascadeAnimSet);
        ac.setOrder(LayoutAnimationController.ORDER_NORMAL);
      }
      mListDir.setLayoutAnimation(ac);
    } catch(Exception e) {
      Log.e(TAG, e.getMessage());
    }
  }
  
  private void addReverseOrderAnimation() {
    try {
      LayoutAnimationController ac =  mListDir.getLayoutAnimation();
      if(ac == null) {
        // As with the cascade, the 0.3 delay applies only when the controller is first created
        // here.
        ac = new LayoutAnimationController(mReverseOrderAnimSet, 0.3f);
      } else {
        ac.setAnimation(mReverseOrderAnimSet);
        ac.setOrder(LayoutAnimationController.ORDER_REVERSE);
      }
      mListDir.setLayoutAnimation(ac);
    } catch(Exception e) {
      Log.e(TAG, e.getMessage());
    }
  }
  
  
  private void savePic(){
	  FileOutputStream fos = null;
	  // mCurDir ends in "/", so the file lands directly inside the folder on screen.
	  String fullpath = mCurDir +mFileName+".jpg";
	    File f = new File(fullpath);
	    
	    if(f.exists()) { 
	      // Made anew each time, so it names the file in the folder now shown.
	      removeDialog(DIALOG_OVERWRITE);
	      showDialog(DIALOG_OVERWRITE);
	    } else {
	      try {
	          f.createNewFile();
	          fos = new FileOutputStream(f);
	          fos.write(Utility.Bitmap2Bytes(sourcePic));
              // The result is sent only after the bytes are written; any failure in creating or
              // writing the file ends the activity with RESULT_CANCELED instead.
              onOk();
	        } catch (Exception e) {
	        	e.printStackTrace();
	          onCancel();  
	      }finally{
	    	  // The stream is closed in every case, including after onOk or onCancel has already
	    	  // called finish().
	    	  if (fos != null) {
	    		 try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	  }
         
	      }
	  }
	  
  }
}
