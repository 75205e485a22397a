/*
 * Holds a Context and creates a DataBaseOpenHelper; the helper is static, so every instance's
 * getter returns the one made by the latest constructor.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils;

import android.content.Context;

public class BaseService {

	private Context context;

	private static DataBaseOpenHelper dataBaseOpenHelper;

	public DataBaseOpenHelper getDataBaseOpenHelper() {
		return dataBaseOpenHelper;
	}

	public BaseService(Context context) {
		super();
		this.context = context;
		dataBaseOpenHelper = new DataBaseOpenHelper(context);
	}
}
