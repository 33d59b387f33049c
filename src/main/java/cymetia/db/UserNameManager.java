/*
 * Keeps username and unitid pairs in one table, reached through a lazily created shared instance
 * that holds a writable database from UsernameHelper. query and getUserName read the whole table
 * and compare unitid in Java, while hascarid filters in SQL. This class only inserts rows, so the
 * same unitid can appear more than once.
 */
package cymetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class UserNameManager {
	private static UserNameManager mInstance;
	private SQLiteDatabase mDB;

	/**
	 * These table and column names must match the CREATE statement in UsernameHelper.
	 */
	class TABLE_CAURSE {
		public static final String TABLE_NAME = "usernames";
		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_USERNAME = "username";
		public static final String COLUMN_UNITID = "unitid";
	}

	/**
	 * Returns every row whose unitid equals infof.unitid, in cursor order, and ignores
	 * infof.username. infof.unitid must be non-null, or the equals call throws.
	 */
	public ArrayList<UserNametoData> query(UserNametoData infof) {
		Cursor cursor = mDB.query(TABLE_CAURSE.TABLE_NAME, null, null, null, null, null, null);

		boolean hasNext = cursor.moveToFirst();
		ArrayList<UserNametoData> mData = new ArrayList<UserNametoData>();

		while (hasNext) {
			String username = cursor.getString(cursor.getColumnIndex(TABLE_CAURSE.COLUMN_USERNAME));
			String unitid = cursor.getString(cursor.getColumnIndex(TABLE_CAURSE.COLUMN_UNITID));

			UserNametoData info = new UserNametoData(username, unitid);

			if (infof.unitid.equals(unitid)) {
				mData.add(info);
			}

			hasNext = cursor.moveToNext();
		}
		cursor.close();
		return mData;
	}

	/**
	 * Returns the username of the first row in cursor order whose unitid equals unitids, or null
	 * when no row matches or the table is empty.
	 */
	public String getUserName(String unitids) {
		String username = null;
		Cursor cursor = mDB.query(TABLE_CAURSE.TABLE_NAME, null, null, null, null, null, null);

		boolean hasNext = cursor.moveToFirst();

		while (hasNext) {
			String username2 = cursor.getString(cursor.getColumnIndex(TABLE_CAURSE.COLUMN_USERNAME));
			String unitid = cursor.getString(cursor.getColumnIndex(TABLE_CAURSE.COLUMN_UNITID));
			if (unitid.equals(unitids)) {
				return username2;
			} else {
				username = null;
			}
			hasNext = cursor.moveToNext();
		}
		cursor.close();
		return username;
	}

	/**
	 * Returns true when at least one row has this unitid; for example, two rows with unitid "7"
	 * give a count of 2, so the result is true.
	 */
	public boolean hascarid(UserNametoData info) {

		Cursor cursor = mDB.query(TABLE_CAURSE.TABLE_NAME, new String[] { TABLE_CAURSE.COLUMN_UNITID }, TABLE_CAURSE.COLUMN_UNITID + "=?",
				new String[] { info.unitid }, null, null, null);

		int counts = cursor.getCount();
		if (counts != 0) {
			return true;
		} else {
			return false;
		}
	}

	public void insert(UserNametoData info) {

		ContentValues values = new ContentValues();
		values.put(TABLE_CAURSE.COLUMN_USERNAME, info.username);
		values.put(TABLE_CAURSE.COLUMN_UNITID, info.unitid);
		mDB.insert(TABLE_CAURSE.TABLE_NAME, null, values);
	}

	/**
	 * synchronized so that two threads making the first call at the same moment still share a
	 * single instance; any context passed after the first call is ignored.
	 */
	public static synchronized UserNameManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UserNameManager(context);
		}
		return mInstance;
	}

	private UserNameManager(Context context) {
		UsernameHelper helper = new UsernameHelper(context);
		mDB = helper.getWritableDatabase();
	}
}
