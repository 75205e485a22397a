/*
 * Static helpers for an Android app that caches images as PNG files on external storage and checks
 * the network, free space and blank strings. Every write, read, remove and exists helper builds
 * its directory through initFilePath, so the same root, type and album name always lead to the
 * same file. Writes create missing directories first and encode through Bitmap2Bytes, and
 * drawables are first drawn into a bitmap by drawableToBitmap. The class holds no mutable state,
 * only one constant threshold.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class Utility {

	/**
	 * Byte threshold that free external storage must reach for ifSdHasEnoughStorage to return
	 * true.
	 */
	private static final long SDCARD_REQUIRE_SIZE = 1048576L;

	public static String getCurrentDate() {
		Date date = new Date();
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// threads; the pattern gives 24-hour time with seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * 在SD卡上创建文件
	 */
	public static void writeFileToSd(File sdcardDir, String albumName,
			int type, Bitmap src, String picName) {

		String filePath = initFilePath(sdcardDir, type, albumName);

		File myFilePath = new File(filePath);
		// The result of mkdirs is not checked, so a directory that cannot be created shows up
		// later as an exception from createNewFile or the stream, which the catch below handles.
		if (!myFilePath.exists()) {
			myFilePath.mkdirs();
			Log.i("make dirs: ", myFilePath.getAbsolutePath());
		}
		FileOutputStream fos = null;
		try {

			File myFile = new File(filePath + File.separator + picName);

			// An existing file is never overwritten, so the first write under a name wins. Write
			// errors are printed, and the file they leave is removed.
			if (!myFile.exists()) {
				myFile.createNewFile();

				fos = new FileOutputStream(myFile);

				// The whole bitmap is PNG-encoded into memory before one write, so peak memory is
				// roughly the full encoded size.
				fos.write(Bitmap2Bytes(src));
				Log.i("make file: ", "eeeeeeeeee");
			}
		} catch (Exception e) {
			e.printStackTrace();
			new File(filePath + File.separator + picName).delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 在SD卡上创建文件
	 */
	public static void writeDrawableToSdCard(File sdcardDir, String albumName,
			int type, Drawable src, String picName) {

		String filePath = initFilePath(sdcardDir, type, albumName);

		File myFilePath = new File(filePath);
		if (!myFilePath.exists()) {
			myFilePath.mkdirs();
			Log.i("make dirs: ", myFilePath.getAbsolutePath());
		}
		FileOutputStream fos = null;
		Bitmap temp = null;
		try {

			File myFile = new File(filePath + File.separator + picName);

			if (!myFile.exists()) {
				myFile.createNewFile();

				fos = new FileOutputStream(myFile);
				// The drawable is rendered into a temporary bitmap here; the finally block
				// recycles it only if the output stream was opened.
				temp = drawableToBitmap(src);
				fos.write(Bitmap2Bytes(temp));
			}
		} catch (Exception e) {
			e.printStackTrace();
			new File(filePath + File.separator + picName).delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
					if (temp != null && !temp.isRecycled()) {
						temp.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	public static Bitmap ReadFileFromSd(File sdcardDir, String albumName,
			int type, String picName) {
		String filePath = initFilePath(sdcardDir, type, albumName);

		File myFile = new File(filePath + File.separator + picName);

		Bitmap btp = null;
		FileInputStream fis = null;
		// A missing or unreadable file gives null, as does a file that BitmapFactory cannot
		// decode.
		if (myFile.exists() && myFile.canRead()) {
			try {
				btp = BitmapFactory.decodeFile(myFile.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return btp;
	}

	public static Drawable ReadDrawableFromSd(File sdcardDir,
			String albumName, int type, String picName) {
		String filePath = initFilePath(sdcardDir, type, albumName);

		File myFile = new File(filePath + File.separator + picName);

		Drawable draw = null;
		if (myFile.exists() && myFile.canRead()) {
			draw = Drawable.createFromPath(myFile.getAbsolutePath());
		}
		return draw;
	}

	public static void removeFromSDCard(File sdcardDir, String albumName,
			int type, String picName) {
		String filePath = initFilePath(sdcardDir, type, albumName);
		File myFile = new File(filePath + File.separator + picName);

		// Directories are never deleted, only a plain file at that path.
		if (myFile != null && myFile.exists() && !myFile.isDirectory()) {
			myFile.delete();
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// The bitmap takes the drawable's intrinsic size; a translucent drawable gets ARGB_8888 (4
		// bytes per pixel), an opaque one RGB_565 (2 bytes), so an opaque 100x50 drawable needs
		// 10000 bytes. A drawable with no intrinsic size reports -1, which createBitmap rejects.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
						: Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must match the bitmap before draw, otherwise the drawable paints at whatever
		// bounds it already had.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static boolean isImageExistsInSD(File sdcardDir, String albumName,
			int type, String picName) {
		boolean exists = false;
		String filePath = initFilePath(sdcardDir, type, albumName);

		File myFilePath = new File(filePath);
		// Checking the directory first lets a never-created album return false without touching
		// the file path.
		if (!myFilePath.exists()) {
			return false;
		}
		File myFile = new File(filePath + File.separator + picName);

		exists = myFile.exists();
		return exists;
	}

	public static String initFilePath(File sdcardDir, int type,
			String albumName) {
		String filePath = "";
		// Type 1 ignores albumName and uses the shared albumList folder; types 2 and 3 add the
		// album as a subfolder, e.g. type 2 with album "cats" gives
		// <root>/CACHE_ROOT_PATH/APP_NAME/thumb/cats. Any other type returns an empty string, so
		// callers then resolve picName against File.separator alone.
		if (type == 1) {
			filePath = sdcardDir.getAbsolutePath() + File.separator
					+ Constants.CACHE_ROOT_PATH + File.separator + Constants.APP_NAME
					+ File.separator + "albumList";
		} else if (type == 2) {
			filePath = sdcardDir.getAbsolutePath() + File.separator
					+ Constants.CACHE_ROOT_PATH + File.separator + Constants.APP_NAME
					+ File.separator + "thumb" + File.separator + albumName;
		} else if (type == 3) {
			filePath = sdcardDir.getAbsolutePath() + File.separator
					+ Constants.CACHE_ROOT_PATH + File.separator + Constants.APP_NAME
					+ File.separator + "items" + File.separator + albumName;
		}
		return filePath;
	}

	/**
	 * 图片转 byte[]
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value of 100 here.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Bytes 转 Bitmap
	 */
	private static Bitmap Bytes2Bimap(byte[] b) {
		// An empty array yields null instead of a decode attempt; a null array would throw on the
		// length check.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * 检查字符串是否为null或空白
	 */
	public static boolean isEmptyString(String str) {
		// Whitespace-only input counts as empty, so "   " returns true.
		if (str == null || "".equals(str.trim())) {
			return true;
		}
		return false;
	}

	public static boolean isNetworkAvailable(final Activity mActivity) {
		boolean isAvailabe = false;

		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
			if (networkInfos != null) {
				for (int i = 0; i < networkInfos.length; i++) {
					// Any single network in the CONNECTED state is enough; the loop stops at the
					// first one found.
					if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
						isAvailabe = true;
						break;
					}
				}
			}
		}

		return isAvailabe;
	}

	public static void HttpTest(final Activity mActivity) {
		// When offline, a dialog is shown and the method returns at once; the activity is finished
		// only after the user presses OK.
		if (!isNetworkAvailable(mActivity)) {
			AlertDialog.Builder builders = new AlertDialog.Builder(mActivity);
			builders.setTitle(
					"Can not connect to internet, Please check your network :(")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mActivity.finish();
								}
							}).show();
		}
	}

	/**
	 * 判断SD卡上是否有足够的空间
	 */
	public static boolean ifSdHasEnoughStorage() {
		boolean hasEnough = false;
		String storage = Environment.getExternalStorageState();
		// Only a mounted card can pass; the removed state and every other state leave the result
		// false.
		if (storage.equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(path.getPath());
			long blocSize = statfs.getBlockSize();
			long blockCount = statfs.getBlockCount();
			long availaBlock = statfs.getAvailableBlocks();
			// Free bytes are available blocks times block size, e.g. with 4096-byte blocks at
			// least 256 free blocks are needed to reach the threshold.
			if ((availaBlock * blocSize) >= SDCARD_REQUIRE_SIZE) {
				hasEnough = true;
			}
		} else if (storage.equals(Environment.MEDIA_REMOVED)) {

		}

		return hasEnough;
	}

	/**
	 * 字节单位转换
	 */
	String[] filesize(long oldsize) {
		String unit = "";
		long newsize = oldsize;
		// Integer division truncates at each of at most two steps: 5,000,000 becomes 4882 KB and
		// then 4 MB. Values under 1024 keep an empty unit, and the largest unit is MB, so 5 GB
		// reads as 5120 MB.
		if ((newsize / 1024) >= 1) {
			unit = "KB";
			newsize = newsize / 1024;
			if ((newsize / 1024) >= 1) {
				unit = "MB";
				newsize = newsize / 1024;
			}
		}

		// 逗号分隔
		DecimalFormat formatter = new DecimalFormat();
		// Grouping by three with the default locale turns 5120 into "5,120" or the locale's own
		// separator.
		formatter.setGroupingSize(3);
		String resultvale[] = new String[2];
		resultvale[0] = formatter.format(newsize);
		resultvale[1] = unit;
		return resultvale;
	}

	public static void killProcess(Context mAct) {
		Log.i("kill process", "killProcess");
		String packageName = mAct.getPackageName();
		try {
			String line = "";
			String processId = "";
			Runtime runtime = Runtime.getRuntime();
			java.lang.Process proc;

			// The output of ps is scanned for the first line containing the package name, a
			// substring match, so any line with a longer name that contains it also matches.
			proc = runtime.exec("ps");

			BufferedReader processReader = new BufferedReader(
					new InputStreamReader(proc.getInputStream()));
			while ((line = processReader.readLine()) != null) {
				if (line.contains(packageName)) {
					Log.i("kill process", "" + line);
					break;
				}
			}
			processReader.close();
			// A null line means the scan ended without a match, so no kill command is sent.
			if (line == null) {
				return;
			}

			StringTokenizer processInfoTokenizer = new StringTokenizer(line);
			int count = 0;
			// The second whitespace-separated token is taken as the process id; a line with only
			// one token leaves that token in processId.
			while (processInfoTokenizer.hasMoreTokens()) {
				count++;
				processId = processInfoTokenizer.nextToken();
				if (count == 2) {
					break;
				}
			}

			Log.e("kill process", "kill process : " + processId);
			// Signal 15 is SIGTERM, which asks the process to terminate.
			runtime.exec("kill -15 " + processId);
		} catch (IOException ex) {
			Log.e("kill process", "" + ex.getStackTrace());
		}
	}
}
