/*
 * Parcelable wrapper that carries one PhotoListInfo across a Parcel: writeToParcel stores it with
 * writeValue, and CREATOR rebuilds the wrapper through the Parcel constructor, which reads it back
 * with readValue.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 图片列表实体类<br/>
 */
public class PhotoListParcel implements Parcelable {

	private PhotoListInfo photoListInfo;

	public PhotoListParcel(Parcel source) {
		// The class loader lets readValue resolve the stored value's class; this read must mirror
		// the single writeValue in writeToParcel.
		photoListInfo = (PhotoListInfo) source.readValue(PhotoListInfo.class.getClassLoader());
	}

	public PhotoListParcel(PhotoListInfo photoListInfo) {
		this.photoListInfo = photoListInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(photoListInfo);
	}

	/**
	 * Parcelable的Creator，必须要大写CREATOR
	 */
	public static final Parcelable.Creator<PhotoListParcel> CREATOR = new Parcelable.Creator<PhotoListParcel>() {
		@Override
		public PhotoListParcel createFromParcel(Parcel source) {
			return new PhotoListParcel(source);
		}

		@Override
		public PhotoListParcel[] newArray(int size) {
			// Array creation is refused, so only single instances can be created.
			throw new UnsupportedOperationException();
		}
	};

	public PhotoListInfo getPhotoListInfo() {
		return photoListInfo;
	}

}
