/*
 * Groups app-wide settings as static finals read by the other classes: names for the cache,
 * preferences and database, the network timeout, paging sizes and difficulty labels.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils;

public class Constants {
	public static final Integer TAG_OF_SCROLL_BOTTOM = 90001;

	public static final String APP_NAME = "allinonepro";
	/**
	 * check if current version is free version
	 */
	public static final boolean IS_FREE = true;
	
	public static final int PAGE_SIZE = 12;
	public static final int IMG_PADDING = 0;

	public static final String LAUNCH_STUDIO_TEXT = "Puzzle all in one. -By Northwind Apps.";
	public static final String CACHE_ROOT_PATH = "thinkingJigsaw";

	public static final String NORMAL = "[5x5] Normal";
	public static final String EASY = "[4x4] Easy";
	public static final String VERY_EASY = "[3x3] Very Easy";
	public static final String VERY_HARD = "[7x7] Very Hard";
	public static final String HARD = "[6x6] Hard";
	public static final String CRAZY = "[8x8] Crazy";

	public static final String LIST_INFO_PREFERENCE = "listInfoPreference";
	public static final String LIST_INFO_TOTAL_JSONSTRING = "listInfoJsonString";

	/**
	 * Milliseconds; the image loaders use it for both the connect and the read timeout.
	 */
	public static final int CONN_TIME_OUT = 30000;

	/**
	 * Stripped from the end of image URLs, together with a prefix, to get the picture id used in
	 * cache file names.
	 */
	public static final String PIC_SUFFIX = ".jpg";

	public static final String DOMAIN = "http://www.puzzlehost.example/jigsaw/";
	public static final String REQUEST_ADDRESS = "http://www.puzzlehost.example/jigsaw/";
	public static final String TOP_FOLDER_NAME = "images";
	/**
	 * Same values as the private table names in DataBaseOpenHelper; the two sets must match.
	 */
	public static final String TN_CONFIG = "dbConfig";
	public static final String TN_FAVORITE = "favoritePics";
	public static final String TN_FINISHED = "finishedLevel";
	/**
	 * Concatenates to thinkingJigsaw.allinonepro.db.
	 */
	public static final String DATA_BASE_NAME = "thinkingJigsaw" + "." + APP_NAME
			+ "." + "db";
	/**
	 * Passed to the open helper as the schema version.
	 */
	public static final int DATABASE_VERSION = 1;

	public static final String DEV_NAME = "Sample+Dev";
	/**
	 * 1024 * 1024 is 1,048,576.
	 */
	public static final long MIN_SD_CARD_AVAILABALE = 1024 * 1024;
	public static final int MAX_LEVEL = 7;
	public static final int MAX_PIC_NUM_FOR_TEMP = 32;
	public static final int PHIT_TINY_BLOCKS_NUM = 5;
	public static final int ALBUM_LIST_PAGE_SIZE = 20;

}
