/*
 * Static about screen. It hides the title bar, which must happen before setContentView, and then
 * shows the about layout.
 */
package com.welmerix.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.example.bradaza.R;

public class MoreAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_about);
	}
}
