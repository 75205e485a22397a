/*
 * ImageView for one block of a split picture that carries state for callers: a used flag, a placed
 * flag and the block's original position as the pair oldI, oldJ. It adds no drawing or touch
 * behavior of its own.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain;

import android.content.Context;
import android.widget.ImageView;

public class TinyBlockImageView extends ImageView {

	private boolean hasBeenUsed = false;

	/**
	 * 判断这一块图片是否已经放到正确的位置上(与最终的图片位置吻合)
	 */
	private boolean hasBeenPlaced = false;

	/**
	 * 记录这一块小图片原来的位置信息
	 */
	private int oldI;
	/**
	 * Both oldI and oldJ default to 0 until set, so an unset block cannot be told apart from one
	 * originally at 0,0.
	 */
	private int oldJ;

	public TinyBlockImageView(Context context) {
		super(context);
	}

	public boolean isHasBeenUsed() {
		return hasBeenUsed;
	}

	public void setHasBeenUsed(boolean hasBeenUsed) {
		this.hasBeenUsed = hasBeenUsed;
	}

	public boolean isHasBeenPlaced() {
		return hasBeenPlaced;
	}

	public void setHasBeenPlaced(boolean hasBeenPlaced) {
		this.hasBeenPlaced = hasBeenPlaced;
	}

	public int getOldI() {
		return oldI;
	}

	public void setOldI(int oldI) {
		this.oldI = oldI;
	}

	public int getOldJ() {
		return oldJ;
	}

	public void setOldJ(int oldJ) {
		this.oldJ = oldJ;
	}

}
