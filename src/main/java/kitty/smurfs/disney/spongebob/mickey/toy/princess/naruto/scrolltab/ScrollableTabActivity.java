/*
 * An ActivityGroup that collects tabs into three parallel lists, then turns them into bar buttons
 * in commit and runs each tab's activity through the LocalActivityManager, showing that activity's
 * window in the content area. Calls must come in order: this onCreate finds the bar and content
 * layouts, setDefaultShade applies only to tabs added after it, every addTab must come before
 * commit, and commit runs once. Picking a tab shows it first and then calls the optional delegate,
 * so the delegate already sees the new tab.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.scrolltab;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;

/**
 * Hosts other activities as tabs: a scrollable bar of tabs (icon over title, a third of the screen
 * each) on top, and the current tab's activity inside this screen below it. Subclasses add their
 * tabs in onCreate and then call commit().
 */
public class ScrollableTabActivity extends ActivityGroup {

	public static final String CURRENT_TAB_INDEX = "currentTabIndex";

	/**
	 * The tab last picked; the level list and the puzzles hand it on when they reopen the tabs.
	 */
	public static int currentTab = 0;

	private List<Intent> intentList = new ArrayList<Intent>();	// Intent of each tab
	private List<String> titleList = new ArrayList<String>();	// Title of each tab
	private List<int[]> states = new ArrayList<int[]>();	// icon, off shade and on shade of each tab
	private int defaultOffShade;
	private int defaultOnShade;
	private SliderBarActivityDelegate delegate;
	private LinearLayout topMenu;
	private LinearLayout contentViewLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customslidingtabhost);
		topMenu = (LinearLayout) findViewById(R.id.topMenu);
		contentViewLayout = (LinearLayout) findViewById(R.id.contentViewLayout);
	}

	public void setDelegate(SliderBarActivityDelegate delegate) {
		this.delegate = delegate;
	}

	public void setDefaultShade(int offShade, int onShade) {
		this.defaultOffShade = offShade;
		this.defaultOnShade = onShade;
	}

	/**
	 * Index i in states, intentList and titleList is always tab i. The shades are copied at call
	 * time, so a later setDefaultShade leaves earlier tabs as they were.
	 */
	public void addTab(String title, int icon, Intent intent) {
		int[] state = {
				icon,
				this.defaultOffShade,
				this.defaultOnShade
		};
		states.add(state);
		intentList.add(intent);
		titleList.add(title);
	}

	/**
	 * Builds the tab bar from the added tabs and shows the first one. Picking a tab shows it and
	 * tells the delegate.
	 */
	public void commit() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab gets a third of the screen width: on a 480-pixel screen every tab is 160 pixels
		// wide, so 14 tabs need 2240 pixels.
		ViewGroup.LayoutParams tabLayoutParams = new ViewGroup.LayoutParams(dm.widthPixels / 3,
				ViewGroup.LayoutParams.FILL_PARENT);
		for (int i = 0; i < intentList.size(); i++) {
			LinearLayout buttonItem = new LinearLayout(this);
			buttonItem.setOrientation(LinearLayout.VERTICAL);
			buttonItem.setGravity(Gravity.CENTER_HORIZONTAL);
			buttonItem.setPadding(0, 5, 0, 0);
			buttonItem.setBackgroundResource(R.drawable.bottom_selector);

			ImageView tabImg = new ImageView(this);
			tabImg.setImageResource(states.get(i)[0]);
			TextView txtView = new TextView(this);
			txtView.setText(titleList.get(i));
			txtView.setTextSize(10);
			txtView.setTypeface(Typeface.DEFAULT_BOLD);
			txtView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			buttonItem.addView(tabImg, 0);
			buttonItem.addView(txtView, 1);

			final int tabIndex = i;
			buttonItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setCurrentTab(tabIndex);
					if (delegate != null) {
						delegate.onTabChanged(tabIndex);
					}
				}
			});
			// Adding at index i keeps bar child i equal to tab i, which setCurrentTab relies on
			// when it marks the selected child.
			topMenu.addView(buttonItem, i, tabLayoutParams);
		}
		// Needs at least one added tab: with none, intentList.get(0) throws.
		setCurrentTab(0);
	}

	/**
	 * Starts the tab's activity the first time (later it is only resumed) and shows its window
	 * below the bar; the picked tab is drawn selected.
	 */
	public void setCurrentTab(int index) {
		// The id "tab" plus the index names the activity in the manager, so picking the same tab
		// again reuses its running activity; an index outside the added tabs throws.
		Window window = getLocalActivityManager().startActivity("tab" + index, intentList.get(index));
		// Cleared first, so only the picked tab's window is shown.
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(window.getDecorView(), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		for (int i = 0; i < topMenu.getChildCount(); i++) {
			topMenu.getChildAt(i).setSelected(i == index);
		}
	}

	public void setFullscreen() {
		// requestWindowFeature must run before setContentView, which this class's onCreate calls,
		// so a subclass has to call setFullscreen before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Told which tab the user picked.
	 */
	public static abstract class SliderBarActivityDelegate {
		protected abstract void onTabChanged(int tabIndex);
	}
}
