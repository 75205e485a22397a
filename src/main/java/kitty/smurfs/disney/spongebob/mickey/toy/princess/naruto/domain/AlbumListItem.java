/*
 * Serializable row of album data, filled once through the constructor and then read-only except
 * for the bitmap, which can be replaced. The nested listener hands a finished item to a callback.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Description: 相册的数据项目实体类<br/>
 */
public class AlbumListItem implements Serializable {

	/**
	 * Fixed so that serialized forms stay readable; changing it makes previously stored instances
	 * fail to load.
	 */
	private static final long serialVersionUID = -7061002428561337041L;

	private String imageUrl;

	private String myText;

	private String albumName;

	/**
	 * Held as text here, unlike the int count in Album.
	 */
	private String maxPicNum;

	/**
	 * Transient, so a deserialized item comes back with a null bitmap until setBm attaches one
	 * again.
	 */
	private transient Bitmap bm;

	private String albumTitle;

	private String albumDomain;

	public AlbumListItem(String imageUrl, String myText, String albumName, String maxPicNum, Bitmap bm,
			String albumTitle, String albumDomain) {
		this.imageUrl = imageUrl;
		this.myText = myText;
		this.albumName = albumName;
		this.maxPicNum = maxPicNum;
		this.bm = bm;
		this.albumTitle = albumTitle;
		this.albumDomain = albumDomain;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getMyText() {
		return myText;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getMaxPicNum() {
		return maxPicNum;
	}

	public Bitmap getBm() {
		return bm;
	}

	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public String getAlbumDomain() {
		return albumDomain;
	}

	public interface AlbumListDownloadListener {
		public void onAlbumListDownloadListener(AlbumListItem albumListItem);
	}
}
