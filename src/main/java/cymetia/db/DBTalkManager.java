/*
 * Stores and reads chat-style records in a table named at construction, inside a per-name database
 * opened through TalkingHelper. The constructor opens a writable database once and keeps it in
 * mDB. The query, cancle and insert methods all work on that handle, converting each row to or
 * from the six string fields of TalkingData.
 */
package cymetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBTalkManager {
	public DBTalkManager mInstance;
	public SQLiteDatabase mDB;
	public String TABLE_NAME;
	public String COLUMN_USERNAME;
	public String COLUMN_CONTENT;
	public String COLUMN_DATE;
	public String COLUMN_PICTURE;
	public String COLUMN_COMFROM;
	public String COLUMN_ISSEND;
	public String tablenames;
	/**
	 * The table name also picks the database file, because TalkingHelper builds the file name from
	 * it. Each distinct name therefore gets its own file, and the table is created the first time
	 * that file is opened.
	 */
	public DBTalkManager(Context context, String tablename) {
		TABLE_NAME = tablename;
		COLUMN_USERNAME = "username";
		COLUMN_CONTENT = "content";
		COLUMN_DATE = "date";
		COLUMN_PICTURE = "picture";
		COLUMN_COMFROM = "comfrom";
		COLUMN_ISSEND = "issend";
		tablenames = tablename;

		TalkingHelper helper = new TalkingHelper(context, tablename);
		mDB = helper.getWritableDatabase();
	}

	/**
	 * Returns every row of the table in cursor order, with no filter; an empty table yields an
	 * empty list, not null. Columns are looked up by name, so their order in the CREATE statement
	 * does not matter.
	 */
	public ArrayList<TalkingData> query() {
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

			// Picture is passed before date, matching the parameter order of the TalkingData
			// constructor.
			TalkingData info = new TalkingData(username, content, haspic, needdate, comfrom, issend);

			mData.add(info);

			hasNext = cursor.moveToNext();
		}
		cursor.close();
		return mData;
	}

	/**
	 * Deletes every row whose username equals info.username. The count check only skips the delete
	 * when no such row exists, so one call can remove several rows that share a username.
	 */
	public void cancle(TalkingData info) {
		Cursor cursor = mDB
				.query(TABLE_NAME, new String[] { COLUMN_USERNAME }, COLUMN_USERNAME + "=?", new String[] { info.username }, null, null, null);

		int counts = cursor.getCount();
		if (counts != 0) {
			mDB.delete(TABLE_NAME, COLUMN_USERNAME + "=?", new String[] { info.username });
		}
	}

	/**
	 * Each call adds a new row with a fresh autoincrement _id, so inserting the same values twice
	 * stores two rows.
	 */
	public void insert(TalkingData info) {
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
