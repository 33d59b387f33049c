/*
 * Four-page first-run guide held in a ViewFlipper. A tap or a leftward fling moves forward, a
 * rightward fling moves back, and the turntoApp button opens MainTabActivity and closes the guide.
 * Touches reach the gesture detector through onTouchEvent.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ViewFlipper;

public class UserguideActivity extends Activity {
	private ViewFlipper viewpager;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userguide);
		viewpager = (ViewFlipper) findViewById(R.id.viewpager);
		int[] pages = { R.layout.layoutpicture1, R.layout.layoutpicture2, R.layout.layoutpicture3,
				R.layout.layoutpicture4 };
		// Each page layout is inflated without a parent and added in array order, so the array
		// order is the page order.
		for (int page : pages) {
			viewpager.addView(getLayoutInflater().inflate(page, null));
		}
		findViewById(R.id.turntoApp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserguideActivity.this, MainTabActivity.class));
				finish();
			}
		});
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				showNext();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A negative velocityX means the finger moved right to left. On page 0 a backward
				// fling does nothing instead of wrapping.
				if (velocityX < 0) {
					showNext();
				} else if (viewpager.getDisplayedChild() > 0) {
					viewpager.showPrevious();
				}
				return true;
			}
		});
	}

	private void showNext() {
		// Stops on the last page, because ViewFlipper's own showNext would wrap back to the first
		// page.
		if (viewpager.getDisplayedChild() < viewpager.getChildCount() - 1) {
			viewpager.showNext();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
