/*
 * Opens a fixed-name SQLite database at version 1 and, when the file is first created, makes one
 * table in which every column except the autoincrement _id is VARCHAR text.
 */
package cymetia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

	public MySQLiteHelper(Context context) {
		super(context, "zhangguis.db", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
			// This runs only when the database file does not yet exist. Because the version stays
			// 1 and onUpgrade is empty, a column added here does not reach a file that already
			// exists. SQLite does not enforce VARCHAR lengths, so they do not cap the stored text.
			db.execSQL("CREATE TABLE "+ "zhangguihomes" +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"shortname VARCHAR(100)," +
					"address VARCHAR(100)," +
					"gongwei VARCHAR(20)," +
					"waitshigong VARCHAR(20)," +
					"identification VARCHAR(20)," +
					"cardstockname VARCHAR(1000)," +
					"maplng VARCHAR(20)," +
					"maplat VARCHAR(20)," +
					"ischeck VARCHAR(20)," +
					"introduction VARCHAR(2048)," +
					"companyid VARCHAR(100)," +
					"fullName VARCHAR(2048)," +
					"companyworktime VARCHAR(100)," +
					"companyphone VARCHAR(100)," +
					"logoImage VARCHAR(2048)," +
					"firstattation VARCHAR(2048)," +
					"isnight VARCHAR(2048))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
