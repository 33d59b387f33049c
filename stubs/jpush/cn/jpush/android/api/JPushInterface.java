// Stand-in for the JPush push service SDK: its action/extra names, no-op lifecycle calls, and deliver(), which hands a push to the app
// the way the service does, as an explicit broadcast to com.example.jpush.MyReceiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

	/**
	 * Empty here, as is reportNotificationOpened; in the JPush SDK these report usage statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void reportNotificationOpened(Context context, String msgId) {
	}

	/**
	 * JPush has no such method; it always targets the one receiver class named below.
	 */
	public static void deliver(Context context, String action, String extraJson, String alert, String title, String msgId,
			int notificationId) {
		Intent intent = new Intent(action);
		intent.setClassName(context.getPackageName(), "com.example.jpush.MyReceiver");
		intent.putExtra(EXTRA_EXTRA, extraJson);
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		intent.putExtra(EXTRA_MSG_ID, msgId);
		intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
		context.sendBroadcast(intent);
	}
}
