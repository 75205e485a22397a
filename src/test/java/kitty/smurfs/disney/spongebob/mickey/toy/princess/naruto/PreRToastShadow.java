/*
 * Replaces only the three-argument CharSequence makeText, for test classes that list it in
 * @Config. Robolectric's usual toast is built first, so its text stays readable through
 * ShadowToast, and an empty LinearLayout is set as its view.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The game targets SDK 29, where Toast.makeText gives a toast whose view is a LinearLayout (the
 * puzzles add an icon to it). Robolectric's toast has no view; this gives it one, as the phone does.
 */
@Implements(Toast.class)
public class PreRToastShadow extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		toast.setView(new LinearLayout(context));
		return toast;
	}
}
