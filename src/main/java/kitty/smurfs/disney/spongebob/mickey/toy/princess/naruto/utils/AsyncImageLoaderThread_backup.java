/*
 * Loads thumbnail Drawables on plain threads, checking an in-memory map of soft references, then a
 * per-album thumbnail cache on external storage, then the network. loadDrawable walks the URLs,
 * returns the first cached drawable it finds and otherwise starts a download thread. That thread's
 * result goes through a Handler back to the creating thread for the callback. The static myPrefix
 * set by the constructor is read by the static loadImageFromUrl, so an instance must be built
 * first, and the last one built sets it for all.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoaderThread_backup {
	/**
	 * Gates new threads: one starts only while this is true; the thread clears it and the handler
	 * sets it back after delivery.
	 */
	private boolean isImageDownloaded = true;
	private static String myPrefix;
	public AsyncImageLoaderThread_backup(String prefix) {
		myPrefix = prefix;
		isImageDownloaded = true;
	}
	private Thread downThread = new Thread();
	/**
	 * A null download is stored too; its reference then returns null, so a later call loads that
	 * URL again.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	public Drawable loadDrawable(final String[] imgUrls, final ImageCallback imageCallback, final String albumName) {
		for (int i = 0; i < imgUrls.length; i++) {
			final String imageUrl = imgUrls[i];
			// A hit ends the whole call, so URLs after it in the array are not started.
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache
						.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
			// Created on the calling thread, so handleMessage and the callback run on that
			// thread's Looper, which must exist.
			final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
					isImageDownloaded = true;
				}

			};
			if (isImageDownloaded) {
				new Thread() {
					@Override
					public void run() {
						isImageDownloaded = false;
						Drawable drawable = loadImageFromUrl(imageUrl, albumName);
						imageCache.put(imageUrl, new SoftReference<Drawable>(
								drawable));
						Message message = handler.obtainMessage(0, drawable);
						handler.sendMessage(message);
					}
				}.start();
			}
		}
		return null;
	}

	public static Drawable loadImageFromUrl(String url, String myAlbumName) {
		Drawable d = null;
		InputStream is = null;
		try {
			// Same id scheme as the Bitmap loader, but the file is named with .thumb and kept in
			// sub-folder 2.
			String obtainedId = url.substring(myPrefix.length(), url.length() - Constants.PIC_SUFFIX.length());
			String picName = obtainedId + ".thumb";

			File sdcardDir = Environment
					.getExternalStorageDirectory();
			boolean sdcardCanReadAndWrite = Environment
					.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED);
			if (Utility.isImageExistsInSD(sdcardDir, myAlbumName, 2, picName)) {
				Log.i("grid pics exists in sd card", "start read image");
				d = Utility.ReadDrawableFromSd(sdcardDir, myAlbumName, 2, picName);
				Log.i("grid pics exists in sd card", "end read image");
			} else {
				URL downloadUrl = new URL(url);
				URLConnection conn = downloadUrl.openConnection();
				conn.setReadTimeout(Constants.CONN_TIME_OUT);
				conn.setConnectTimeout(Constants.CONN_TIME_OUT);
				is = conn.getInputStream();
				d = Drawable.createFromStream(is, "src");
				// Writing needs only a mounted card and a decoded drawable.
				if (sdcardCanReadAndWrite && (d != null)) {
					Utility.writeDrawableToSdCard(sdcardDir, myAlbumName, 2, d, picName);
				}
			}
		} catch (SocketException se) {
			se.printStackTrace();
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		} catch (SocketTimeoutException ste) {
			ste.printStackTrace();
		} catch (OutOfMemoryError e) {
			// not enough memory to decode; the drawable stays as it is
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return d;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
