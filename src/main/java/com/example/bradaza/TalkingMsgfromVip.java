/*
 * Finds the chat table for a shop, creating one on first use, then fills the intent extras and
 * runs TalkingMsg's setup. The unitid extra is the key into UserNameManager, and the table name
 * also goes to the GetTableforTalkhelp singleton.
 */
package com.example.bradaza;

import android.content.Intent;
import android.os.Bundle;

import cymetia.db.GetTableforTalkhelp;
import cymetia.db.UserNameManager;
import cymetia.db.UserNametoData;

import java.util.Random;

/**
 * The chat of TalkingMsg, opened from the shop page: its extras name the shop by unitid and
 * companyname, and the chat table is the one UserNameManager keeps for that unitid.
 */
public class TalkingMsgfromVip extends TalkingMsg {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String unitid = intent.getStringExtra("unitid");
		UserNameManager manager = UserNameManager.getInstance(this);
		String tablename = manager.getUserName(unitid);
		// When this unitid has no table yet, five random lowercase letters (for example "qkzfa")
		// are stored so that later opens reuse the same table.
		if (tablename == null) {
			tablename = "";
			Random random = new Random();
			for (int i = 0; i < 5; i++) {
				tablename = tablename + (char) ('a' + random.nextInt(26));
			}
			manager.insert(new UserNametoData(tablename, unitid));
		}
		GetTableforTalkhelp.getinstence().setTablename(tablename);
		intent.putExtra("tablename", tablename);
		intent.putExtra("carid", intent.getStringExtra("companyname"));
		intent.putExtra("companyid", unitid);
		super.onCreate(savedInstanceState);
	}
}
