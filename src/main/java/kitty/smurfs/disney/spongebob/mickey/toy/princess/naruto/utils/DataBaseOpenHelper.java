/*
 * Opens the app's SQLite database under the name and version from Constants and builds its three
 * tables when the database is first created.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseOpenHelper extends SQLiteOpenHelper {
	private static final String TN_CONFIG = "dbConfig";
	private static final String TN_FAVORITE = "favoritePics";
	private static final String TN_FINISHED = "finishedLevel";

	public DataBaseOpenHelper(Context context) {
		super(context, Constants.DATA_BASE_NAME, null, Constants.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Levels and scores are TEXT columns, so sorting on them compares text, and "10" orders
		// before "9".
		String createConfig = "CREATE TABLE " + TN_CONFIG + " ( _id INTEGER primary key autoincrement, " + "version_code TEXT not null, anouncement TEXT, app_name TEXT not null, max_pic_num INTEGER not null, IF_SHOW_ANNOUNCEMENT TEXT );";
		String createFavorite = "CREATE TABLE " + TN_FAVORITE + " ( _id INTEGER primary key autoincrement, " + "pic_num TEXT not null );";
		String createFinished = "CREATE TABLE " + TN_FINISHED + " ( _id INTEGER primary key autoincrement, " + "pic_num TEXT not null, level TEXT not null, best_score TEXT not null, finish_date TEXT, finish_times INTEGER );";
		// The helper runs onCreate inside a transaction, so a failing statement leaves none of the
		// three tables.
		db.execSQL(createConfig);
		db.execSQL(createFavorite);
		db.execSQL(createFinished);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		return;
	}
}
