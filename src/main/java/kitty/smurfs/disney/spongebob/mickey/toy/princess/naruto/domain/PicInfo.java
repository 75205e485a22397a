/*
 * Parcelable picture record with an id, thumbnail and full URLs, a description, a category id, an
 * add date and three counters. writeToParcel writes the nine fields in a fixed sequence, and
 * CREATOR reads them back in that same sequence into a fresh instance built with the no-argument
 * constructor, so the two lists must stay in step.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 图片信息实体类<br/>
 */
public class PicInfo implements Parcelable {

	private int id;// ID
	private String thumbUrl;// 缩略图地址
	private String picUrl;// 原图地址
	private String picDesc;// 图片描述
	private int parentCategoryId;// 二级分类ID
	private String addDate;// 添加日期
	private int rateGoodTimes;// 赞数
	private int rateBadTimes;// 踩数
	private int downloadTimes;// 下载次数

	/**
	 * 必须要提供一个无参数的构造
	 */
	public PicInfo() {

	}

	/**
	 * Parcelable的Creator，必须要大写CREATOR
	 */
	public static final Parcelable.Creator<PicInfo> CREATOR = new Parcelable.Creator<PicInfo>() {
		@Override
		public PicInfo createFromParcel(Parcel source) {
			PicInfo mPicInfo = new PicInfo();
			// Each read must match the write at the same position in writeToParcel: one int, three
			// strings, one int, one string, then three ints. Swapping the thumbUrl and picUrl
			// reads would silently exchange the two URLs, and reading an int where a string was
			// written shifts every later field.
			mPicInfo.id = source.readInt();
			mPicInfo.thumbUrl = source.readString();
			mPicInfo.picUrl = source.readString();
			mPicInfo.picDesc = source.readString();
			mPicInfo.parentCategoryId = source.readInt();
			mPicInfo.addDate = source.readString();
			mPicInfo.rateGoodTimes = source.readInt();
			mPicInfo.rateBadTimes = source.readInt();
			mPicInfo.downloadTimes = source.readInt();
			return mPicInfo;
		}

		@Override
		public PicInfo[] newArray(int size) {
			// Returns size empty slots; for example, size 3 gives [null, null, null].
			return new PicInfo[size];// 不可省略
		}
	};

	@Override
	public int describeContents() {
		return 0;// 不可省略
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null string field is written by writeString and comes back as null from readString, so
		// no null checks are needed here.
		dest.writeInt(id);
		dest.writeString(thumbUrl);
		dest.writeString(picUrl);
		dest.writeString(picDesc);
		dest.writeInt(parentCategoryId);
		dest.writeString(addDate);
		dest.writeInt(rateGoodTimes);
		dest.writeInt(rateBadTimes);
		dest.writeInt(downloadTimes);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicDesc() {
		return picDesc;
	}

	public void setPicDesc(String picDesc) {
		this.picDesc = picDesc;
	}

	public int getParentCategoryId() {
		return parentCategoryId;
	}

	public void setParentCategoryId(int parentCategoryId) {
		this.parentCategoryId = parentCategoryId;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public int getRateGoodTimes() {
		return rateGoodTimes;
	}

	public void setRateGoodTimes(int rateGoodTimes) {
		this.rateGoodTimes = rateGoodTimes;
	}

	public int getRateBadTimes() {
		return rateBadTimes;
	}

	public void setRateBadTimes(int rateBadTimes) {
		this.rateBadTimes = rateBadTimes;
	}

	public int getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(int downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

}
