/*
 * A process-wide singleton over the table of cached nearby shops. insert upserts a CompanyForjson
 * by companyid, and query rebuilds the objects in insertion order, turning NULL columns into empty
 * strings. Column names and object field names differ in places, so the mapping in insert and the
 * positional arguments in query must change together.
 */
package cymetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerix.dataclass.CompanyForjson;

import java.util.ArrayList;

/**
 * Process-wide singleton over MySQLiteHelper's zhangguihomes table: the cached first page of nearby
 * shops, one row per companyid.
 */
public class DBManager {
	private static DBManager mInstance;
	private SQLiteDatabase mDB;
	private static final String TABLE_NAME = "zhangguihomes";

	/**
	 * Every field is non-null; nowprice, oldprice and blendMode have no column and come back as "".
	 */
	public synchronized ArrayList<CompanyForjson> query() {
		// A null column list selects every column, and ordering by _id returns rows in the order
		// they were first inserted; later updates keep a row's place.
		Cursor cursor = mDB.query(TABLE_NAME, null, null, null, null, null, "_id");
		ArrayList<CompanyForjson> mData = new ArrayList<CompanyForjson>();
		while (cursor.moveToNext()) {
			// The arguments are positional. The three "" values fill the constructor slots that
			// have no column, so a new column needs changes here, in insert, and in the table
			// schema.
			mData.add(new CompanyForjson(get(cursor, "companyid"), get(cursor, "shortname"), get(cursor, "address"),
					get(cursor, "gongwei"), get(cursor, "waitshigong"), get(cursor, "identification"),
					get(cursor, "cardstockname"), get(cursor, "maplng"), get(cursor, "maplat"), get(cursor, "ischeck"),
					get(cursor, "logoImage"), get(cursor, "introduction"), get(cursor, "fullName"),
					get(cursor, "companyworktime"), get(cursor, "companyphone"), "", "", "", get(cursor, "firstattation"),
					get(cursor, "isnight")));
		}
		cursor.close();
		return mData;
	}

	private static String get(Cursor cursor, String column) {
		// Looking up by name makes the read independent of column order in the table.
		int index = cursor.getColumnIndex(column);
		return cursor.isNull(index) ? "" : cursor.getString(index);
	}

	/**
	 * Replaces the row of the same companyid, or adds one.
	 */
	public synchronized void insert(CompanyForjson info) {
		ContentValues values = new ContentValues();
		values.put("companyid", info.companyid);
		values.put("shortname", info.shortname);
		values.put("address", info.address);
		values.put("gongwei", info.gongwei);
		values.put("waitshigong", info.waitshigong);
		values.put("identification", info.identification);
		values.put("cardstockname", info.cardstockname);
		values.put("maplng", info.maplng);
		values.put("maplat", info.maplat);
		values.put("ischeck", info.ischeck);
		values.put("introduction", info.introduction);
		values.put("fullName", info.fullName);
		values.put("companyworktime", info.companyworktime);
		values.put("companyphone", info.companyphone);
		values.put("logoImage", info.logoImage);
		// The object's attentionstock is stored as firstattation, and isnightwash as isnight.
		// query reads them back under those column names.
		values.put("firstattation", info.attentionstock);
		values.put("isnight", info.isnightwash);
		// Upsert: update by companyid first, and insert only when no row matched. When several
		// rows share the id, all of them change.
		if (mDB.update(TABLE_NAME, values, "companyid=?", new String[] { info.companyid }) == 0) {
			mDB.insert(TABLE_NAME, null, values);
		}
	}

	public static synchronized DBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBManager(context);
		}
		return mInstance;
	}

	private DBManager(Context context) {
		// The application context keeps the singleton from holding an activity; the writable
		// database stays open for the life of the process.
		mDB = new MySQLiteHelper(context.getApplicationContext()).getWritableDatabase();
	}
}
