/*
 * Serializable picture record that pairs a URL and an in-memory drawable with its finished-level
 * record and a favorite flag; the nested listener hands a Photo to a callback.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Description: 图片实体类<br/>
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = 1860562179196698880L;

	private String url;// 链接地址
	/**
	 * Transient, so a deserialized Photo has a null drawable until setDraw supplies one.
	 */
	private transient Drawable draw;// 图片对象
	private FinishedLevel finishedLevel;// 完成的关卡对象
	private boolean isFavorite;// 是否是收藏的

	/**
	 * The drawable comes first and the URL second, unlike the field order above.
	 */
	public Photo(Drawable draw, String url, FinishedLevel finishedLevel, boolean isFavorite) {
		this.draw = draw;
		this.url = url;
		this.finishedLevel = finishedLevel;
		this.isFavorite = isFavorite;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Drawable getDraw() {
		return draw;
	}

	public void setDraw(Drawable draw) {
		this.draw = draw;
	}

	public FinishedLevel getFinishedLevel() {
		return finishedLevel;
	}

	public void setFinishedLevel(FinishedLevel finishedLevel) {
		this.finishedLevel = finishedLevel;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public interface PhotoDownloadListener {
		public void onPhotoDownloadListener(Photo photo);
	}

}
