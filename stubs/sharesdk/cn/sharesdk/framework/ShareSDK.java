// Stand-in for the ShareSDK share service: hands out the Platform of a name (one per name, as the service keeps them).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platforms.put(name, platform = new Platform());
		}
		return platform;
	}
}
