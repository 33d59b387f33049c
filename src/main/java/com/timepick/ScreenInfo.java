/*
 * Captures the default display's height in pixels once, when built from an activity. Later changes
 * such as rotation do not update it.
 */
package com.timepick;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
	}

	public int getHeight() {
		return height;
	}

}
