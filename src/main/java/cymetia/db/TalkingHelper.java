/*
 * Opens a separate SQLite database for each table name and, on first creation, makes in it one
 * table of six text columns plus an autoincrement _id. Its query, cancle and insert methods read
 * and write rows the same way DBTalkManager does, but they fetch a database handle from this
 * helper on every call instead of keeping one.
 */
package cymetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class TalkingHelper extends SQLiteOpenHelper {
	GetTableforTalkhelp gettable =GetTableforTalkhelp.getinstence();
	/**
	 * Field initializers run once, when the helper is built, so a later setTablename call does not
	 * change this copy.
	 */
	String tablename =gettable.getTablename();
	public String TABLE_NAME;
	public String COLUMN_USERNAME;
	public String COLUMN_CONTENT;
	public String COLUMN_DATE;
	public String COLUMN_PICTURE;
	public String COLUMN_COMFROM;
	public String COLUMN_ISSEND;

	public TalkingHelper(Context context, String tablenames) {
		// The file name embeds tablenames, so a table name of "x" gives the file
		// zhangguitalkhelpx.db; the same name must be used again to reopen the same data.
		super(context, "zhangguitalkhelp" + tablenames + ".db", null, 1);
		TABLE_NAME = tablenames;
		COLUMN_USERNAME = "username";
		COLUMN_CONTENT = "content";
		COLUMN_DATE = "date";
		COLUMN_PICTURE = "picture";
		COLUMN_COMFROM = "comfrom";
		COLUMN_ISSEND = "issend";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the file is first created, after the constructor
		// has set TABLE_NAME. The name is concatenated into the SQL rather than bound, so it must
		// be a valid SQLite identifier.
		db.execSQL("CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "username VARCHAR(100)," + "content VARCHAR(2048)," + "picture VARCHAR(1024)," + "comfrom VARCHAR(1024),"
				+ "issend VARCHAR(100),"
				+ "date VARCHAR(100))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns all rows in cursor order as TalkingData objects, or an empty list when the table has
	 * no rows.
	 */
	public ArrayList<TalkingData> query() {
		SQLiteDatabase mDB = getReadableDatabase();
		Cursor cursor = mDB.query(TABLE_NAME, null, null, null, null, null, null);

		boolean hasNext = cursor.moveToFirst();
		ArrayList<TalkingData> mData = new ArrayList<TalkingData>();

		while (hasNext) {
			String username = cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME));
			String content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
			String needdate = cursor.getString(cursor.getColumnIndex(COLUMN_DATE));
			String haspic = cursor.getString(cursor.getColumnIndex(COLUMN_PICTURE));
			String comfrom = cursor.getString(cursor.getColumnIndex(COLUMN_COMFROM));
			String issend = cursor.getString(cursor.getColumnIndex(COLUMN_ISSEND));
			TalkingData info = new TalkingData(username, content, haspic, needdate, comfrom, issend);

			mData.add(info);

			hasNext = cursor.moveToNext();
		}
		cursor.close();
		return mData;
	}

	public void cancle(TalkingData info) {

		// getReadableDatabase normally returns the same writable handle as getWritableDatabase,
		// which is why the delete below can run. It removes every row whose username matches.
		SQLiteDatabase mDB = getReadableDatabase();
		Cursor cursor = mDB
				.query(TABLE_NAME, new String[] { COLUMN_USERNAME }, COLUMN_USERNAME + "=?", new String[] { info.username }, null, null, null);

		int counts = cursor.getCount();
		if (counts != 0) {
			mDB.delete(TABLE_NAME, COLUMN_USERNAME + "=?", new String[] { info.username });
		}
	}

	public void insert(TalkingData info) {
		// The write goes through getReadableDatabase, which normally hands back a writable handle.
		// Each call adds one new row, including duplicates.
		SQLiteDatabase mDB = getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_USERNAME, info.username);
		values.put(COLUMN_CONTENT, info.content);
		values.put(COLUMN_DATE, info.date);
		values.put(COLUMN_PICTURE, info.picture);
		values.put(COLUMN_COMFROM, info.comfrom);
		values.put(COLUMN_ISSEND, info.issend);
		mDB.insert(TABLE_NAME, null, values);
	}

}
