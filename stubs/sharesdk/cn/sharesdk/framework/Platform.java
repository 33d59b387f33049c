// Stand-in for a ShareSDK share platform: share() hands the content on to nothing and reports completion to the caller's listener.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * onComplete runs synchronously, before share returns.
	 */
	public void share(HashMap<String, Object> params) {
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, params);
		}
	}
}
