/*
 * Hosts a single scrollable tab labelled HOME whose content is ImageListActivity, handing that tab
 * the same extras this activity was started with. A private delegate records each tab change into
 * currentTab. On each resume the activity finishes itself if the static ifStopApp flag is set, and
 * it selects the tab index carried in its intent extras.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity.ImageListActivity;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.scrolltab.ScrollableTabActivity;

public class IndexActivity extends ScrollableTabActivity {
	
	/**
	 * Static, so it is shared by every instance and read on each resume.
	 */
	public static boolean ifStopApp=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setFullscreen();
		super.onCreate(savedInstanceState);
		setDelegate(new SliderBarActivityDelegateImpl());

		setDefaultShade(0,5);
		Bundle extras=getIntent().getExtras();
		Intent homeIntent = new Intent(this,ImageListActivity.class);
		// Passes the launching extras through unchanged, so ImageListActivity reads the same
		// values this activity was given.
		if (extras != null) homeIntent.putExtras(extras);
		addTab("HOME", R.drawable.top_home, homeIntent);
		

		commit();
	}
	
	
	@Override
	public void onResume() {
		// finish() does not return early, so the tab selection and super.onResume below still run.
		if(ifStopApp)this.finish();
		if(getIntent().getExtras()!=null){
			
			// getInt yields 0 when CURRENT_TAB_INDEX is absent, so the first tab is selected in
			// that case.
			int currentTab=getIntent().getExtras().getInt(CURRENT_TAB_INDEX);
			setCurrentTab(currentTab);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private class SliderBarActivityDelegateImpl extends SliderBarActivityDelegate{

		@Override
		protected void onTabChanged(int tabIndex){
			Log.d("onTabChanged",""+tabIndex);
			currentTab=tabIndex;
		}
	}

}
