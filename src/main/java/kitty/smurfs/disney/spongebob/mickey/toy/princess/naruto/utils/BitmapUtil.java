/*
 * Keeps one decoded Bitmap behind a SoftReference and remembers its source, a resource id or a
 * stream, so getBitmap can decode it again after the collector reclaims it. cacheBitmap records
 * the source and loads; getBitmap and clear then read the reference. createTxtImage separately
 * renders text into a small square bitmap.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.InputStream;
import java.lang.ref.SoftReference;

public class BitmapUtil {
	
	private final static int TYPE_RES_ID 	= 0x0000;
	private final static int TYPE_STREAM 	= 0x0001;
	
	private SoftReference<Bitmap> 	mSoftRef;
	private int						mResId;
	private int						mResType;
	private InputStream 			mResIs;
	private Context					mContext;
	
	public BitmapUtil(Context context) {
		mContext = context;
	}
	
	/**
	 * The source type and id are recorded before decoding, so even a failed load changes what
	 * reLoadBitmap will retry.
	 */
	public boolean cacheBitmap(int resId) {
		mResType	= TYPE_RES_ID;
		mResId 		= resId;
		System.gc();
		return loadBitmap(resId);
	}
	
	public boolean cacheBitmap(InputStream is) {
		mResType	= TYPE_STREAM;
		mResIs 		= is;
		System.gc();
		return loadBitmap(is);
	}
	
	/**
	 * A successful cacheBitmap call must come first, because mSoftRef is null until then. Returns
	 * null when a reclaimed bitmap cannot be decoded again, as from a stream already read.
	 */
	public Bitmap getBitmap() {
		Bitmap ret;
		if(mSoftRef.get() != null)
			ret = mSoftRef.get();
		else {
			reLoadBitmap();
			ret = mSoftRef.get();
		}
		return ret;
	}
	
	public void clear() {
		// Recycles only a bitmap still held; needs an earlier successful cacheBitmap.
		if(mSoftRef.get() != null)
			mSoftRef.get().recycle();
	}
	
	private boolean loadBitmap(int resId) {
		
		// Negative ids are rejected; a failed decode leaves the previous reference in place.
		if(resId >= 0) {
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), resId);
			if (bmp != null) {
				mSoftRef 	= new SoftReference<Bitmap>(bmp);
				return true;
			}
		}
		return false;
	}
	
	private boolean loadBitmap(InputStream is) {
		
		if(is != null) {
			Bitmap bmp 		= BitmapFactory.decodeStream(is);
			if (bmp != null) {
				mSoftRef 	= new SoftReference<Bitmap>(bmp);
				return true;
			}	
		}
		return false;
	}
	
	private void reLoadBitmap() {
		switch(mResType) {
		case TYPE_RES_ID:
				if(mResId >= 0)
					loadBitmap(mResId);
			break;
		case TYPE_STREAM:
			if(mResIs != null)
				loadBitmap(mResIs);
			break;
		default:
			break;
		}
	}
	
	public static Bitmap createTxtImage(String txt,
			int txtSize, int color) {
		// Pads two pixels on each side: txtSize 20 gives a 24 by 24 bitmap with the text at x 2
		// and baseline y 18.
		Bitmap  mbmpTest = Bitmap.createBitmap(txtSize + 4, txtSize + 4,
				Bitmap.Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(mbmpTest);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color);
		p.setTextSize(txtSize);
		canvasTemp.drawText(txt, 2, txtSize - 2, p);
		return mbmpTest;
	}
}
