/*
 * Registered through @Config in DoJigsawActivityTest. The static field keeps the last bitmap
 * passed to setBitmap and is shared by every test in the process; 1 is returned as the id of the
 * new wallpaper.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's wallpaper. Robolectric 4.18.1's own WallpaperManager shadow cannot load on SDK 35 (it
 * names a class of SDK 36), so this one stands in: it keeps the bitmap it is given.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {

	public static Bitmap wallpaper;

	@Implementation
	protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
		wallpaper = fullImage;
		return 1;
	}
}
