/*
 * Plain mutable holder for one album's attributes, read and written only through paired getters
 * and setters, with no checks and no derived values. Nothing ties the fields together: the URL
 * fields and the update time are opaque strings that the class never parses.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain;

/**
 * Description: 相册实体类<br/>
 */
public class Album {
	/**
	 * Boxed, so an unset id or count reads as null, whereas maxPicNum is a primitive that reads 0
	 * until set.
	 */
	private Integer _id;
	private Integer _count;
	private String albumName;
	private int maxPicNum;
	private String updateTime;
	private String albumTitle;
	private String albumDomain;
	private String picUrl;

	public String getAlbumDomain() {
		return albumDomain;
	}

	public void setAlbumDomain(String albumDomain) {
		this.albumDomain = albumDomain;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public Integer get_id() {
		return _id;
	}

	public void set_id(Integer _id) {
		this._id = _id;
	}

	public Integer get_count() {
		return _count;
	}

	public void set_count(Integer _count) {
		this._count = _count;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public int getMaxPicNum() {
		return maxPicNum;
	}

	public void setMaxPicNum(int maxPicNum) {
		this.maxPicNum = maxPicNum;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

}
