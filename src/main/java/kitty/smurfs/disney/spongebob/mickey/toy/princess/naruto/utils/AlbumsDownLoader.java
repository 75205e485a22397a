/*
 * Loads the thumbnail bitmap for each album item, from an SD-card cache file when one is readable.
 * Otherwise it downloads the image from the item's URL and caches it. getInstance stores the item
 * list and URL prefix in static fields and returns one shared instance, so it must run before
 * downLoadImage. A later call replaces the list for every holder of that instance. Each item is
 * reported to the listener as soon as it is handled, whether it loaded or failed.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.AlbumListItem;

public class AlbumsDownLoader {
	int downloadNo=0;
	private static List<AlbumListItem> myDataArray;
	private static String myPrefix;
	private static AlbumsDownLoader downloader = new AlbumsDownLoader();
	
	
	/**
	 * Overwrites the static list and prefix that downLoadImage iterates, then hands back the
	 * single shared instance.
	 */
	public static AlbumsDownLoader getInstance(List<AlbumListItem> dataArray, String prefix){
    	myDataArray = dataArray;
    	myPrefix = prefix;
    	return downloader;
    	
    }
	public List<AlbumListItem> downLoadImage(AlbumListItem.AlbumListDownloadListener listener) {
		List<AlbumListItem> photos = new ArrayList<AlbumListItem>();
		
		URL downloadUrl;
		URLConnection conn;
		Bitmap bm = null;
		InputStream is = null;
		String prefix = myPrefix;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;
		File sdcardDir = Environment.getExternalStorageDirectory();

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		for (AlbumListItem item : myDataArray) {
			// Cleared per item so a failure never reports the previous item's bitmap.
			bm = null;
			try {
				String url = item.getImageUrl();
			
				// The cache name is the URL minus the prefix and its last four characters, plus
				// ".album": prefix "p/" and URL "p/cat01.jpg" give "cat01.album". A URL shorter
				// than the prefix plus four characters throws, and the generic catch reports it.
				String fileName = url.substring(prefix.length(),
						url.length() - 4)
						+ ".album";
				String albumName = item.getAlbumName();
				if (Utility.isImageExistsInSD(sdcardDir, albumName, 1, fileName)) {
				
					Log.i("grid pics exists in sd card", "start read image");
					bm = Utility.ReadFileFromSd(sdcardDir, albumName, 1,
							fileName);
					if (bm == null) {

						// cached file is unreadable: drop it and download again
						Utility.removeFromSDCard(sdcardDir, albumName, 1,
								fileName);
						downloadUrl = new URL(url);
						conn = downloadUrl.openConnection();
						// Both timeouts use Constants.CONN_TIME_OUT; a timeout ends up in the
						// SocketTimeoutException handler.
						conn.setReadTimeout(Constants.CONN_TIME_OUT);
						conn.setConnectTimeout(Constants.CONN_TIME_OUT);
						is = conn.getInputStream();
						bm = BitmapFactory.decodeStream(is);
						// The fresh bitmap is cached only when the card is mounted, decoding
						// worked and there is enough free space; otherwise it is used for this
						// item alone.
						if (sdCardExist && bm != null) {

							if (Utility.ifSdHasEnoughStorage()) {
								Utility.writeFileToSd(sdcardDir, albumName,
										1, bm, fileName);
							}
						}
					}
				} else {
					downloadUrl = new URL(url);
					conn = downloadUrl.openConnection();
					conn.setReadTimeout(Constants.CONN_TIME_OUT);
					conn.setConnectTimeout(Constants.CONN_TIME_OUT);
					is = conn.getInputStream();
					bm = BitmapFactory.decodeStream(is);
					Drawable.createFromStream(is, "thinking");
				
					if (sdCardExist && bm != null && Utility.ifSdHasEnoughStorage()) {
						Utility
								.writeFileToSd(sdcardDir, albumName, 1, bm, fileName);

					}
				}
				// The item itself gets the bitmap before it is passed on; the failure handlers
				// pass a new copy instead.
				item.setBm(bm);
				listener.onAlbumListDownloadListener(item);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				// Network failures, a missing resource or running out of memory still notify the
				// listener with a copy carrying this item's bm, if any. The loop then continues.
				listener.onAlbumListDownloadListener(new AlbumListItem(item.getImageUrl(), item.getMyText(), item.getAlbumName(), item.getMaxPicNum(), bm,item.getAlbumTitle(),item.getAlbumDomain()));
				continue;
			} catch (java.net.SocketException e) {
				e.printStackTrace();
				listener.onAlbumListDownloadListener(new AlbumListItem(item.getImageUrl(), item.getMyText(), item.getAlbumName(), item.getMaxPicNum(), bm,item.getAlbumTitle(),item.getAlbumDomain()));
				continue;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				listener.onAlbumListDownloadListener(new AlbumListItem(item.getImageUrl(), item.getMyText(), item.getAlbumName(), item.getMaxPicNum(), bm,item.getAlbumTitle(),item.getAlbumDomain()));
				continue;
			} catch (OutOfMemoryError e) {
				listener.onAlbumListDownloadListener(new AlbumListItem(item.getImageUrl(), item.getMyText(), item.getAlbumName(), item.getMaxPicNum(), bm,item.getAlbumTitle(),item.getAlbumDomain()));
				continue;
			} 
			catch (Exception e) {
				e.printStackTrace();
				listener.onAlbumListDownloadListener(new AlbumListItem(item.getImageUrl(), item.getMyText(), item.getAlbumName(), item.getMaxPicNum(), bm,item.getAlbumTitle(),item.getAlbumDomain()));
			} finally {
				// Closes the current stream on every path, including after a continue in the
				// handlers above.
				if (is != null) {

					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return photos;
	}
}
