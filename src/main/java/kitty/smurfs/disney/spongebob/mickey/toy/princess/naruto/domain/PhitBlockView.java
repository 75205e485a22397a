/*
 * A RelativeLayout that carries the state of one block of the block puzzle: the map of its tiles,
 * its pixel bounding box and two flags. All of these are plain fields read and written through
 * accessors with no logic of their own, so keeping minX to maxY in step with the map is the
 * caller's job.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * One block of the block puzzle: it holds the TinyBlockImageViews of neighbouring cells, keyed by
 * the cell each was cut from (row * cols + col). minX, minY, maxX and maxY are the pixel bounds of
 * those cells on the board.
 */
public class PhitBlockView extends RelativeLayout {

	/**
	 * Handed out by reference, so callers add and remove tiles in this map directly.
	 */
	private HashMap<Integer, TinyBlockImageView> subTinyBlocksHM = new HashMap<Integer, TinyBlockImageView>();

	/**
	 * The mins start above any margin, so the first tile added sets them.
	 */
	private int minX = Integer.MAX_VALUE;
	private int minY = Integer.MAX_VALUE;
	/**
	 * The maxes start at 0, so a block with no tiles reports an inverted box, with minX and minY
	 * at Integer.MAX_VALUE, above maxX and maxY.
	 */
	private int maxX = 0;
	private int maxY = 0;

	/**
	 * 判断这一块是否已经放到画图框中
	 */
	private boolean inDetail = false;

	private boolean canBeMoved = false;

	public PhitBlockView(Context context) {
		super(context);
	}

	public HashMap<Integer, TinyBlockImageView> getSubTinyBlocksHM() {
		return subTinyBlocksHM;
	}

	public int getMinX() {
		return minX;
	}

	public void setMinX(int minX) {
		this.minX = minX;
	}

	public int getMinY() {
		return minY;
	}

	public void setMinY(int minY) {
		this.minY = minY;
	}

	public int getMaxX() {
		return maxX;
	}

	public void setMaxX(int maxX) {
		this.maxX = maxX;
	}

	public int getMaxY() {
		return maxY;
	}

	public void setMaxY(int maxY) {
		this.maxY = maxY;
	}

	public boolean isInDetail() {
		return inDetail;
	}

	public void setInDetail(boolean inDetail) {
		this.inDetail = inDetail;
	}

	public boolean isCanBeMoved() {
		return canBeMoved;
	}

	public void setCanBeMoved(boolean canBeMoved) {
		this.canBeMoved = canBeMoved;
	}
}
