/*
 * Opens a fixed-name SQLite database at version 1 and, when the file is first created, makes the
 * usernames table that UserNameManager reads and writes: an autoincrement _id plus two text
 * columns.
 */
package cymetia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UsernameHelper extends SQLiteOpenHelper {
	public UsernameHelper(Context context) {
		super(context, "zhangguiusername.db", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
	    db.execSQL("CREATE TABLE usernames(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"username VARCHAR(1024)," + 
				"unitid VARCHAR(1024))" );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
