/*
 * Builds the whole settings screen from the preferences XML resource; the platform's preference
 * framework saves each changed value in the app's default shared preferences, where other screens
 * read it.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;

/**
 * The settings screen. Its keys are the ones the level list and the puzzles read: jigsaw_mode and
 * jigsaw_difficulty as numbers in strings, checkbox_vibrator as a boolean.
 */
public class PreferenceFromXml extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
