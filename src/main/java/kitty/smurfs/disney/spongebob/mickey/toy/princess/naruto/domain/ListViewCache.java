/*
 * View holder for a list row: each getter looks up its child view by id on its first call and
 * caches the result, so later calls skip findViewById.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;

/**
 * Description: ListView缓存类<br/>
 */
public class ListViewCache {
	private View baseView;
	private ImageView imageView;
	private TextView textView;
	private TextView albumNameView;
	private TextView maxPicNumView;

	public ListViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImageView() {
		// If the id is absent from baseView, findViewById returns null, the field stays null, and
		// the lookup runs again on every call.
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.image);
		}
		return imageView;
	}

	public TextView getAlbumNameView(){
		if (albumNameView == null){
			albumNameView = (TextView)baseView.findViewById(R.id.album_name);
		}
		return albumNameView;
	}

	public TextView getMaxPicNumView(){
		if (maxPicNumView == null){
			maxPicNumView = (TextView)baseView.findViewById(R.id.max_pic_num);
		}
		return maxPicNumView;
	}
}
