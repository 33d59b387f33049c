/*
 * Feedback screen whose button only checks that the text is not empty and answers with a toast;
 * this code neither sends nor stores the text.
 */
package com.example.bradaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class YiJIanActivity extends Activity {
    private EditText editText1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yi_jian);
		Button button1 = (Button) findViewById(R.id.button1);
	    editText1 = (EditText) findViewById(R.id.editText1);
	    button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String string = editText1.getText().toString();
				// Spaces alone count as content, since only the exact empty string is rejected.
				if(string.equals("")){
					Toast.makeText(YiJIanActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(YiJIanActivity.this, "谢谢您的宝贵意见", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}

	

}
