/*
 * Loads one picture per call on a background AsyncTask, first from a per-album cache on external
 * storage and otherwise over the network, then hands the Bitmap to an ImageCallback on the UI
 * thread. loadImageFromUrl builds a DrawableDownloaderTask and stores it in imageTask. In that
 * task, onPreExecute shows the ProgressBar, doInBackground reads, repairs or fills the cache, and
 * onPostExecute hides the bar, calls the callback and clears imageTask. albumName picks the cache
 * folder for every task this loader starts.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity.ImageListActivity;

public class AsyncImageLoader {

	private DrawableDownloaderTask imageTask;
	private String url;
	/**
	 * Default folder when the no-argument constructor is used; the album constructor replaces it.
	 */
	private String albumName = Constants.APP_NAME;

	public AsyncImageLoader() {
	}

	/** Looks for and caches the pictures in that album's own folder. */
	public AsyncImageLoader(String albumName) {
		this.albumName = albumName;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl,
				ImageView imageView);
	}

	/**
	 * Holds the view only weakly, so a pending download does not keep a discarded ImageView alive;
	 * the callback fires only while the view still exists.
	 */
	class DrawableDownloaderTask extends AsyncTask<String, Void, Bitmap> {

		private final WeakReference<ImageView> imageViewReference;
		private ImageCallback imageCallback;
		private ProgressBar progressBar;
		private String url;
		private String prefix;

		public DrawableDownloaderTask(ImageView imageView,
				ProgressBar progressBar, ImageCallback imageCallback,
				String url, String prefix) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.imageCallback = imageCallback;
			this.progressBar = progressBar;
			this.url = url;
			this.prefix = prefix;
		}

		/**
		 * With this constructor prefix stays null and the view reference is null, so onPostExecute
		 * never reaches the callback.
		 */
		public DrawableDownloaderTask() {
			this.imageCallback = null;
			this.imageViewReference = null;
			this.progressBar = null;
			this.url = null;
		}

		public String getUrl() {
			return this.url;
		}

		@Override
		public void onPreExecute() {
			showProgress(progressBar);
		}

		@Override
		public Bitmap doInBackground(String... params) {
			InputStream is = null;
			Bitmap retObj = null;
			// Storage state is read once per load; cache writes are skipped unless it reports
			// MEDIA_MOUNTED.
			File sdcardDir = Environment.getExternalStorageDirectory();
			boolean sdcardCanReadAndWrite = Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED);
			try {
				// Cuts the prefix and the .jpg suffix from the URL: prefix "P/" with "P/42.jpg"
				// gives id "42" and file "42.b". A URL not shaped this way throws inside the try,
				// and the load yields null.
				String obtainedId = params[0].substring(prefix.length(),
						params[0].length() - Constants.PIC_SUFFIX.length());
				String picName = obtainedId + ".b";

				// Sub-folder 3 of the album is used both for the lookup and for the writes below,
				// so cached and downloaded pictures share one file name.
				if (Utility
						.isImageExistsInSD(sdcardDir, albumName, 3,
								picName)) {
					retObj = Utility.ReadFileFromSd(
							sdcardDir, albumName, 3, picName);
					if (retObj == null) {// 说明本地文件已破坏
						Utility.removeFromSDCard(sdcardDir, albumName,
								3, picName);// 移除坏文件
						URL downloadUrl = new URL(params[0]);
						URLConnection conn = downloadUrl.openConnection();
						conn.setReadTimeout(Constants.CONN_TIME_OUT);
						conn.setConnectTimeout(Constants.CONN_TIME_OUT);
						conn.connect();
						is = conn.getInputStream();
						retObj = BitmapFactory
								.decodeStream(new ImageListActivity.FlushedInputStream(is));
						// A picture is cached only if it decoded, the card is mounted and Utility
						// reports enough free space.
						if (sdcardCanReadAndWrite && retObj != null
								&& Utility.ifSdHasEnoughStorage()) {
							Utility.writeFileToSd(sdcardDir, albumName, 3,
									retObj, picName);
						}
					}
				} else {// 本地未找到文件
					URL downloadUrl = new URL(params[0]);
					URLConnection conn = downloadUrl.openConnection();
					conn.setReadTimeout(Constants.CONN_TIME_OUT);
					conn.setConnectTimeout(Constants.CONN_TIME_OUT);
					conn.connect();
					is = conn.getInputStream();
					retObj = BitmapFactory.decodeStream(new ImageListActivity.FlushedInputStream(
							is));
					if (sdcardCanReadAndWrite && retObj != null
							&& Utility.ifSdHasEnoughStorage()) {
						Utility.writeFileToSd(sdcardDir, albumName, 3, retObj,
								picName);
					}
				}
			} catch (SocketException se) {
				// A failure only ends the load. retObj keeps its value, which is null on the
				// network path.
				se.printStackTrace();
			} catch (FileNotFoundException fnf) {
				fnf.printStackTrace();
			} catch (SocketTimeoutException ste) {
				ste.printStackTrace();
			} catch (OutOfMemoryError e) {
				// not enough memory to decode; the bitmap stays as it is
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is opened only on the download paths, so a good cache hit leaves is
				// null and nothing is closed.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return retObj;
		}

		@Override
		public void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		public void onPostExecute(Bitmap bm) {

			// A cancelled task drops its bitmap, yet the callback still runs with null if the view
			// survives.
			if (isCancelled()) {
				bm = null;
			}

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					hideProgress(progressBar);
					// The callback gets null as its ImageView argument; the weak reference serves
					// only to check that the view is still alive.
					imageCallback.imageLoaded(bm, url, null);
				}
			}
			// Clears the outer field, which holds only the task started most recently.
			imageTask = null;
		}

	}

	/**
	 * progressBar must not be null here or in showProgress; the visibility check skips a redundant
	 * set.
	 */
	private void hideProgress(ProgressBar progressBar) {
		if (progressBar.getVisibility() != View.GONE) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private void showProgress(ProgressBar progressBar) {
		if (progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts an asynchronous load and returns null at once; the bitmap arrives later through
	 * imageCallback. A new call replaces imageTask without cancelling the previous task.
	 */
	public Bitmap loadImageFromUrl(ImageView imageView, String url,
			ProgressBar progressBar, ImageCallback imageCallback,
			final String prefix) {
		imageTask = new DrawableDownloaderTask(imageView, progressBar,
				imageCallback, url, prefix);
		imageTask.execute(url);// returns the same AsyncTask instance.
		return null;
	}
}
