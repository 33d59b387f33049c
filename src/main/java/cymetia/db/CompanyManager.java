/*
 * A process-wide singleton over one SQLite table of shop messages. query reads all rows into
 * CompanyData, newest first, and insert acts as an upsert keyed by unitid. Both methods are
 * synchronized on the instance, so reads and writes from different threads are serialized on the
 * one open database.
 */
package cymetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Process-wide singleton over the companys table: one row per answering shop, keyed by unitid.
 */
public class CompanyManager {
	private static CompanyManager mInstance;
	private SQLiteDatabase mDB;
	private static final String TABLE_NAME = "companys";
	private static final String[] COLUMNS = { "unitid", "content", "date", "haspic", "hasnewmsg", "companyname", "needid" };

	static class CompanyHelper extends SQLiteOpenHelper {
		CompanyHelper(Context context) {
			// Database version 1; onCreate runs only when the file does not exist yet, so schema
			// changes need a higher version and real onUpgrade code.
			super(context, "zhangguicompany.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// unitid has no UNIQUE constraint, so insert alone keeps one row per shop by trying an
			// update first.
			db.execSQL("CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "unitid VARCHAR(100),"
					+ "content VARCHAR(2048)," + "date VARCHAR(100)," + "haspic VARCHAR(20)," + "hasnewmsg VARCHAR(20),"
					+ "companyname VARCHAR(1024)," + "needid VARCHAR(100))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	/**
	 * All rows, the most recent date first.
	 */
	public synchronized ArrayList<CompanyData> query() {
		// date is a VARCHAR, so DESC sorts it as text; dates in one fixed zero-padded format are
		// needed for newest-first order. Rows with the same date put the later insert first.
		Cursor cursor = mDB.query(TABLE_NAME, COLUMNS, null, null, null, null, "date DESC, _id DESC");
		ArrayList<CompanyData> mData = new ArrayList<CompanyData>();
		while (cursor.moveToNext()) {
			// COLUMNS order must match the CompanyData constructor's argument order, because
			// values are passed by position.
			String[] v = new String[COLUMNS.length];
			for (int i = 0; i < v.length; i++) {
				// NULL columns become "", so CompanyData fields are never null after a query.
				v[i] = cursor.isNull(i) ? "" : cursor.getString(i);
			}
			mData.add(new CompanyData(v[0], v[1], v[2], v[3], v[4], v[5], v[6]));
		}
		cursor.close();
		return mData;
	}

	/**
	 * Replaces the row of info.unitid, or adds one when the shop has none.
	 */
	public synchronized void insert(CompanyData info) {
		ContentValues values = new ContentValues();
		values.put("unitid", info.unitid);
		values.put("content", info.content);
		values.put("date", info.date);
		values.put("haspic", info.haspic);
		values.put("hasnewmsg", info.hasnewmsg);
		values.put("companyname", info.companyname);
		values.put("needid", info.needid);
		// update returns the number of rows changed; 0 means no row has this unitid, so a new row
		// is added. When several rows share the unitid, all of them are overwritten.
		if (mDB.update(TABLE_NAME, values, "unitid=?", new String[] { info.unitid }) == 0) {
			mDB.insert(TABLE_NAME, null, values);
		}
	}

	public static synchronized CompanyManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CompanyManager(context);
		}
		return mInstance;
	}

	private CompanyManager(Context context) {
		// The application context keeps the singleton from holding an activity, and the database
		// stays open for the life of the process.
		mDB = new CompanyHelper(context.getApplicationContext()).getWritableDatabase();
	}
}
