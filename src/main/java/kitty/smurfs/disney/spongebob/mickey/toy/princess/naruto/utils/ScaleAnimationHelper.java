/*
 * Plays three one-off view animations: a grow-in, a static rescale applied at once, and a
 * one-second move. Each call builds a new animation, stores it in a field and starts it on the
 * given view, keeping its end state.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class ScaleAnimationHelper {
	ScaleAnimation myAnimation_Scale;
	Animation am;
	Context con;

	public ScaleAnimationHelper(Context con) {
		this.con = con;
	}

	public void ScaleOutAnimation(View view) {
		// The view grows from 20% to full size, anchored at its left-bottom corner, over 200 ms.
		myAnimation_Scale = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		myAnimation_Scale.setInterpolator(new AccelerateInterpolator());
		myAnimation_Scale.setDuration(200);
		myAnimation_Scale.setRepeatCount(0);
		myAnimation_Scale.setFillAfter(true);
		view.startAnimation(myAnimation_Scale);
	}

	public void ScaleInAnimation(View view, float rationX, float rationY) {
		// Start and end scales are equal and the duration is 0, so the view is simply shown at the
		// given scale from its top-left corner and stays so.
		myAnimation_Scale = new ScaleAnimation(rationX, rationX, rationY,
				rationY, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		myAnimation_Scale.setInterpolator(new AccelerateInterpolator());
		myAnimation_Scale.setDuration(0);
		myAnimation_Scale.setRepeatCount(0);
		myAnimation_Scale.setFillAfter(true);
		myAnimation_Scale.reset();
		view.startAnimation(myAnimation_Scale);
	}

	public void moveAnimation(View view, int startX, int startY, int endX,
			int endY) {
		// The offsets are absolute pixels, measured from the view's laid-out position.
		am = new TranslateAnimation(startX, endX, startY, endY);
		am.setDuration(1000);
		am.setRepeatCount(0);
		am.setFillAfter(true);
		view.setAnimation(am);
		am.startNow();
	}
}
