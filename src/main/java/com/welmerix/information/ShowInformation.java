/*
 * Shows one information item taken from the launching intent. The companyName and Inforcontent
 * extras fill the two text views, and the image extra is loaded into iv_showInfo through
 * UilLoadPicture.
 */
package com.welmerix.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bradaza.R;
import com.zenvidor.analysis.UilLoadPicture;

public class ShowInformation extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_information);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.tv_showInfo)).setText(intent.getStringExtra("companyName"));
		((TextView) findViewById(R.id.tv_showInfo2)).setText(intent.getStringExtra("Inforcontent"));
		new UilLoadPicture().loadPicture(0, intent.getStringExtra("image"), (ImageView) findViewById(R.id.iv_showInfo));
	}
}
