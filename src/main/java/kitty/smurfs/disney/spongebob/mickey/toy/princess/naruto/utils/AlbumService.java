/*
 * Reads and writes the app's SQLite tables for favourite pictures, finished levels and the stored
 * app configuration. Each public query or update gets the shared db handle through getReadableDB
 * or getWritableDB and runs one statement. It reads any cursor fully, then calls closeDB, so no
 * handle is left open between calls. saveFinishedLevel combines a lookup with an insert or update.
 * The two IN-list queries build their bound arguments from a comma-separated name string through
 * splitPicNames and placeholders.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.AppConfig;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.FinishedLevel;

public class AlbumService extends BaseService {

	/**
	 * One handle shared by all methods. getReadableDB and getWritableDB replace it when it is
	 * closed or in the other mode, and closeDB closes it after each operation.
	 */
	private SQLiteDatabase db;

	public AlbumService(Context context) {
		super(context);
	}

	public void addFavoriteRecord(String pic_num){
		// Null or empty numbers return silently without inserting a row.
		if(pic_num == null || "".equals(pic_num)){
			return;
		}
		String sql = "INSERT INTO favoritePics (pic_num) values(?)";
		Object[] bindArgs = {pic_num};
		getWritableDB().execSQL(sql, bindArgs);
		closeDB();
	}

	public boolean removeFavoriteRecord(String pic_num){
		if(pic_num == null || "".equals(pic_num)){
			return false;
		}
		// delete returns the number of rows removed, so true means at least one matching favourite
		// went; every row with that number is deleted.
		int result = getWritableDB().delete("favoritePics", "pic_num = ?", new String[]{pic_num});
		closeDB();
		return result > 0;
	}

	public List<String> getFavoriteListByPage(long startIndex, long maxCount) {

		// SQLite reads LIMIT a, b as offset a and count b. With startIndex 20 and maxCount 10 this
		// returns the 21st to 30th newest favourites, newest first.
		String sql = "select pic_num from favoritePics ORDER BY _ID DESC LIMIT ?, ?";

		String[] selectionArgs = new String[]{String.valueOf(startIndex), String.valueOf(maxCount)};
		Cursor cursor = getReadableDB().rawQuery(sql, selectionArgs);
		List<String> records = new ArrayList<String>();

		while (cursor.moveToNext()) {
			String record = cursor.getString(0);
			records.add(record);
		}

		cursor.close();
		closeDB();

		return records;
	}
	
	public List<String> getFavoritePicNames(String picNames) {

		// For "'a', 'b'" names is [a, b] and the SQL gets "in (?,?)"; each name is bound as an
		// argument, not spliced into the text.
		String[] names = splitPicNames(picNames);
		String sql = "select pic_num from favoritePics where pic_num in ("+ placeholders(names.length) + ")";

		Cursor cursor = getReadableDB().rawQuery(sql, names);
		List<String> records = new ArrayList<String>();

		while (cursor.moveToNext()) {
			records.add(cursor.getString(0));
		}

		cursor.close();
		closeDB();

		return records;
	}

	public int getFavoriteCount() {
		String sql = "select count(_id) from favoritePics";

		Cursor cursor = getReadableDB().rawQuery(sql, null);

		// A count without GROUP BY yields exactly one row, so moveToFirst succeeds even on an
		// empty table and the count is 0.
		cursor.moveToFirst();

		int count = cursor.getInt(0);

		cursor.close();
		closeDB();

		return count;
	}
	
	public boolean checkIfFavoriteExists(String pic_num) {
		String sql = "select count(_id) from favoritePics t where pic_num = ?";
		
		// String.valueOf turns a null number into the text "null", which is then matched like any
		// other value.
		Cursor cursor = getReadableDB().rawQuery(sql, new String[]{String.valueOf(pic_num)});
		
		cursor.moveToFirst();
		
		int count = cursor.getInt(0);

		cursor.close();
		closeDB();

		return count > 0;
	}

	public boolean firstStartUp(AppConfig record) throws Exception {
		// The method returns true after the statement runs; a database error is thrown to the
		// caller rather than reported as false.
		String sql = "INSERT OR REPLACE INTO dbConfig (version_code, anouncement, app_name, max_pic_num, if_show_announcement) values(?, ?, ?, ?, ?)";
		Object[] bindArgs = new Object[] {record.getVersionCode(), record.getAnnouncement(),
				record.getAppName(),
				record.getMaxPicNum(), record.getIfShowAnnouncement()};
		getWritableDB().execSQL(sql, bindArgs);
		closeDB();
		return true;
	}

	public void updateAppConfigRecord(AppConfig appConfig) {
		// Only the version code and the announcement change. The row is chosen by the config's
		// _id, so an _id with no matching row updates nothing.
		String sql = "update dbConfig SET version_code = ?, anouncement = ? WHERE _id = ?";
		Object[] bindArgs = new Object[]{appConfig.getVersionCode(), appConfig.getAnnouncement(), appConfig.get_id()};
		getWritableDB().execSQL(sql, bindArgs);
		closeDB();
	}
	
	public AppConfig getAppConfig() {
		AppConfig record = null;
		String sql = "SELECT _id, version_code, anouncement, app_name, max_pic_num, if_show_announcement from dbConfig";

		Cursor cursor = getReadableDB().rawQuery(sql, null);

		// Only the first row is read; an empty table gives null.
		if (cursor.moveToFirst()) {
			record = new AppConfig();
			record.set_id(cursor.getInt(0));
			record.setVersionCode(cursor.getString(1));
			record.setAnnouncement(cursor.getString(2));
			// The app name comes from Constants.APP_NAME, not from the stored column 3.
			record.setAppName(Constants.APP_NAME);
			record.setMaxPicNum(cursor.getInt(4));
			record.setIfShowAnnouncement(cursor.getString(5));
			cursor.close();
			closeDB();
		} else {
			closeDB();
			cursor.close();
		}

		return record;
	}
	
	public Map<String, FinishedLevel> getFinishedPicNames(String picNames) {

		String[] names = splitPicNames(picNames);
		String sql = "select _id, pic_num, level, best_score, finish_date, finish_times "
				+ "from finishedLevel where pic_num in ("+ placeholders(names.length) + ")";

		Cursor cursor = getReadableDB().rawQuery(sql, names);
		// Keyed by pic_num, so when several rows share a number the last one the cursor returns
		// wins.
		Map<String, FinishedLevel> records = new HashMap<String, FinishedLevel>();

		while (cursor.moveToNext()) {
			FinishedLevel record = new FinishedLevel();
			record.set_id(cursor.getInt(0));
			record.setPicNum(cursor.getString(1));
			record.setLevel(cursor.getString(2));
			record.setBestScore(cursor.getString(3));
			record.setFinishDate(cursor.getString(4));
			record.setFinishTimes(cursor.getString(5));
			records.put(record.getPicNum(), record);
		}

		cursor.close();
		closeDB();

		return records;
	}
	
	public void addFinishedPic(FinishedLevel finishedLevel) {
		// Only a null level or an empty picture number is skipped; a null number passes this
		// check.
		if(finishedLevel == null || "".equals(finishedLevel.getPicNum())){
			return;
		}
		
		String sql = "INSERT INTO finishedLevel (pic_num, level, best_score, finish_date, finish_times) values(?, ?, ?, ?, ?)";
		Object[] bindArgs = {finishedLevel.getPicNum(), finishedLevel.getLevel(), finishedLevel.getBestScore(), finishedLevel.getFinishDate(), finishedLevel.getFinishTimes()};
		getWritableDB().execSQL(sql, bindArgs);
		closeDB();
	}
	
	public FinishedLevel getFinishedPicByName(String picName) {
		FinishedLevel record = null;
		String sql = "SELECT _id, pic_num, level, best_score, finish_date, finish_times from finishedLevel where pic_num = ?";

		// unquote lets callers pass a name wrapped in single quotes, as in the IN-list strings; a
		// null name is looked up as the text "null".
		Cursor cursor = getReadableDB().rawQuery(sql, new String[]{unquote(String.valueOf(picName))});

		if (cursor.moveToFirst()) {
			record = new FinishedLevel();
			record.set_id(cursor.getInt(0));
			record.setPicNum(cursor.getString(1));
			record.setLevel(cursor.getString(2));
			record.setBestScore(cursor.getString(3));
			record.setFinishDate(cursor.getString(4));
			record.setFinishTimes(cursor.getString(5));
			cursor.close();
			closeDB();
		} else {
			closeDB();
			cursor.close();
		}

		return record;
	}
	
	public int getFinishedTotalCount() {
		String sql = "select count(_id) from finishedLevel";

		Cursor cursor = getReadableDB().rawQuery(sql, null);

		cursor.moveToFirst();

		int count = cursor.getInt(0);

		cursor.close();
		closeDB();

		return count;
	}
	
	public List<String> getFinishedStringListByPage(long startIndex, long maxCount) {

		// Newest first by _ID, with startIndex as the offset and maxCount as the row count.
		String sql = "select pic_num from finishedLevel ORDER BY _ID DESC LIMIT ?, ?";

		String[] selectionArgs = new String[]{String.valueOf(startIndex), String.valueOf(maxCount)};
		Cursor cursor = getReadableDB().rawQuery(sql, selectionArgs);
		List<String> records = new ArrayList<String>();

		while (cursor.moveToNext()) {
			String record = cursor.getString(0);
			records.add(record);
		}

		cursor.close();
		closeDB();

		return records;
	}
	
	public void updateFinishedLevel(FinishedLevel level) {
		// Rewrites every column of the row with the given _id.
		String sql = "update finishedLevel SET pic_num = ?, level = ?, best_score = ?, finish_date = ?, finish_times = ? WHERE _id = ?";
		Object[] bindArgs = new Object[]{level.getPicNum(), level.getLevel(), level.getBestScore(), level.getFinishDate(), level.getFinishTimes(), level.get_id()};
		getWritableDB().execSQL(sql, bindArgs);
		closeDB();
	}

	/**
	 * Records a won level under its picture number: added the first time; after that one more
	 * finish, the fewer steps, the latest date and the level played.
	 */
	public void saveFinishedLevel(String picNum, String level, int steps) {
		// Example: an existing row with best 12 and finish times 3, played in 9 steps, becomes
		// best 9 and times 4. A new picture starts with best = steps and times 0, so it ends at
		// times 1.
		FinishedLevel finishedLevel = getFinishedPicByName(picNum);
		if (finishedLevel == null) {
			finishedLevel = new FinishedLevel();
			finishedLevel.setPicNum(picNum);
			finishedLevel.setBestScore(String.valueOf(steps));
			finishedLevel.setFinishTimes("0");
		}
		finishedLevel.setLevel(level);
		// parseInt throws if the stored best score is not an integer string. For a new record the
		// stored value is steps itself, so the min is steps.
		finishedLevel.setBestScore(String.valueOf(Math.min(steps, Integer.parseInt(finishedLevel.getBestScore()))));
		finishedLevel.setFinishDate(Utility.getCurrentDate());
		finishedLevel.setFinishTimes(String.valueOf(Integer.parseInt(finishedLevel.getFinishTimes()) + 1));
		// Records read from the table carry an _id and new ones do not, which decides insert
		// versus update.
		if (finishedLevel.get_id() == null) {
			addFinishedPic(finishedLevel);
		} else {
			updateFinishedLevel(finishedLevel);
		}
	}

	/**
	 * Example: "'a', 'it''s'" becomes [a, it's]; null or blank input gives an empty array.
	 */
	private static String[] splitPicNames(String picNames) {
		if (picNames == null || picNames.trim().length() == 0) {
			return new String[0];
		}
		String[] parts = picNames.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = unquote(parts[i]);
		}
		return parts;
	}

	private static String unquote(String value) {
		String v = value.trim();
		// Only a value that starts and ends with a single quote is stripped, and doubled quotes
		// inside are collapsed as in SQL literals. A lone "'" is kept because its length is 1.
		if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
			v = v.substring(1, v.length() - 1).replace("''", "'");
		}
		return v;
	}

	/**
	 * Example: 3 gives "?,?,?" and 0 gives an empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * Does nothing when no handle was ever opened or it is already closed.
	 */
	public void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public boolean isDBOpen() {
		if (db == null) {
			return false;
		} else {
			return db.isOpen();
		}
	}

	/**
	 * Unlike getReadableDB, this keeps any open handle, even a writable one.
	 */
	public void openReadableDB() {
		if (db == null || !db.isOpen()) {
			db = super.getDataBaseOpenHelper().getReadableDatabase();
		}
	}

	public void openWritableDB() {
		if (db == null || !db.isOpen()) {
			db = super.getDataBaseOpenHelper().getWritableDatabase();
		}
	}

	public SQLiteDatabase getReadableDB() {
		// Checking isReadOnly means a writable handle left by a previous write is replaced before
		// reading; getWritableDB below does the reverse.
		if (db == null || !db.isOpen() || !db.isReadOnly()) {
			db = super.getDataBaseOpenHelper().getReadableDatabase();
		}
		return db;
	}

	public SQLiteDatabase getWritableDB() {
		if (db == null || !db.isOpen() || db.isReadOnly()) {
			db = super.getDataBaseOpenHelper().getWritableDatabase();
		}
		return db;
	}
}
