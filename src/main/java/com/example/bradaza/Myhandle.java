/*
 * Handler subclass that passes each message to the base Handler.
 */
package com.example.bradaza;

import android.os.Handler;
import android.os.Message;

class Myhandle extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		msg.equals("LODINGOK");
	}

}
