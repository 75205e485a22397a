/*
 * Robolectric test that opens the settings screen, checks the mode and difficulty defaults it
 * stores, and changes the mode list, difficulty list and vibrator box through their preference
 * objects. It then reads the changes back from the default shared preferences. Last, it opens a
 * puzzle with no difficulty of its own to show that the stored difficulty sets its row count.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.Device;

@RunWith(RobolectricTestRunner.class)
public class PreferenceFromXmlTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@Test
	public void storesTheValuesThatTheListAndThePuzzlesRead() throws Exception {
		PreferenceFromXml settings = Robolectric.buildActivity(PreferenceFromXml.class).setup().get();
		// This is read after the changes below, so it shows what the preference objects wrote,
		// with no reload.
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(settings);
		assertEquals("0", stored.getString("jigsaw_mode", null));
		assertEquals("2", stored.getString("jigsaw_difficulty", null));

		ListPreference mode = (ListPreference) settings.findPreference("jigsaw_mode");
		assertEquals("Sliding puzzle", mode.getEntries()[1]);
		// Index 1 maps to the stored value "1", which is checked further down.
		mode.setValueIndex(1);
		ListPreference difficulty = (ListPreference) settings.findPreference("jigsaw_difficulty");
		assertEquals("[4x4] Easy", difficulty.getEntries()[1]);
		// This picks "[4x4] Easy", the entry whose effect shows up as the puzzle's row count at
		// the end.
		difficulty.setValueIndex(1);
		((CheckBoxPreference) settings.findPreference("checkbox_vibrator")).setChecked(false);

		assertEquals("1", stored.getString("jigsaw_mode", null));
		assertFalse(stored.getBoolean("checkbox_vibrator", true));
		// A puzzle opened from the level list, which hands on no difficulty, cuts by the setting.
		DoJigsawActivity swap = Robolectric.buildActivity(DoJigsawActivity.class,
				ImageListActivityTest.albumIntent().setClass(settings, DoJigsawActivity.class)
						.putExtra(DoJigsawActivity.CURRENT_PIC_NO, 3)).setup().get();
		// The 4 follows from the "[4x4] Easy" entry chosen above, since the puzzle was given no
		// difficulty of its own.
		assertEquals(4, swap.rows);
	}
}
