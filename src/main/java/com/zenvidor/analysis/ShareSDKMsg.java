/*
 * Shares a link in two ways at once. It opens the system share chooser with title as subject and
 * text plus URL as body, and it then queues a share of the same fields, plus imageUrl, through
 * ShareSDK's QQ platform, followed by a toast.
 */
package com.zenvidor.analysis;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import java.util.HashMap;

/**
 * Offers a link to the apps that can share text (a system chooser takes the place of the share
 * SDK's one-key share sheet), shares it through the QQ platform and reports the outcome.
 */
public class ShareSDKMsg {

	public void showOnekeyshare(Context context, boolean silent, String url, String text, String title,
			String imageUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		// The context must be able to start activities; a non-Activity context without
		// FLAG_ACTIVITY_NEW_TASK makes startActivity throw.
		context.startActivity(Intent.createChooser(intent, "分享到"));
		final Context from = context;
		final Platform platform = ShareSDK.getPlatform(context, QQ.NAME);
		// The map keys are the names passed to Platform.share; a null argument is stored as a null
		// value.
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("text", text);
		params.put("url", url);
		params.put("imageUrl", imageUrl);
		// Posting to the main looper runs the share and the toast on the UI thread, whatever
		// thread called this method. When the caller is itself on the main thread, they run after
		// the method returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				platform.share(params);
				Toast.makeText(from, "分享成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
