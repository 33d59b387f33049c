/*
 * A touch listener on a ScrollView that turns a downward drag at the top into a growing tip view
 * inserted above the content. torefresh must run first to create that tip and attach the listener.
 * A release past the threshold calls getnewdata on the activity and locks further pulls until
 * dismisthepro is called. startY, pulled and refreshing carry the gesture state between touch
 * events.
 */
package com.zenvidor.analysis;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.bradaza.VipMessage;

/**
 * Pull-down-to-refresh for VipMessage's ScrollView: a pull at the top shows a tip above the
 * content, and a release past the threshold reloads the page through VipMessage.getnewdata().
 */
public class ScroviewToRefresh implements OnTouchListener {
	private Activity activity;
	private ScrollView scrollView;
	private LinearLayout layout;
	private TextView tips;
	/**
	 * -1 means no pull start is known yet; a MOVE that happens at the top of the scroll records
	 * one.
	 */
	private float startY = -1;
	/**
	 * Half the finger's travel since startY, in pixels; it is reset to 0 at the end of every
	 * gesture.
	 */
	private int pulled;
	/**
	 * True from a release past the threshold until dismisthepro; while set, moves are ignored and
	 * a second reload cannot start.
	 */
	private boolean refreshing;
	private int threshold;

	public ScroviewToRefresh(Activity activity, ScrollView scrollView, LinearLayout layout, MyGridView gridView) {
		this.activity = activity;
		this.scrollView = scrollView;
		this.layout = layout;
		// The threshold is 60 dp in pixels. For example, a density of 2.0 gives 120 px, so the
		// finger must travel 240 px.
		threshold = (int) (60 * activity.getResources().getDisplayMetrics().density);
	}

	/**
	 * Must be called before any touch reaches onTouch and before dismisthepro, since both use
	 * tips, which stays null until this runs.
	 */
	public void torefresh() {
		tips = new TextView(activity);
		tips.setGravity(Gravity.CENTER);
		tips.setVisibility(View.GONE);
		// Index 0 places the tip above every existing child of the layout; it stays GONE until a
		// pull is seen.
		layout.addView(tips, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		scrollView.setOnTouchListener(this);
	}

	/**
	 * Ends a refresh by hiding the tip and allowing new pulls.
	 */
	public void dismisthepro() {
		refreshing = false;
		tips.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press made while the view is scrolled down gets no start point, so a drag that
			// later reaches the top starts counting from its first MOVE there.
			startY = scrollView.getScrollY() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshing || scrollView.getScrollY() != 0) {
				break;
			}
			if (startY < 0) {
				startY = event.getY();
			}
			// The cast applies before the division. For example, a travel of 301.7 px becomes 301
			// and then 150.
			pulled = (int) (event.getY() - startY) / 2;
			if (pulled > 0) {
				tips.setVisibility(View.VISIBLE);
				// The top padding grows with the pull and is capped at twice the threshold (240 px
				// at density 2.0), which keeps the tip from growing without limit.
				tips.setPadding(0, Math.min(pulled, threshold * 2), 0, 0);
				tips.setText(pulled >= threshold ? "松开立即刷新" : "下拉刷新");
				// Consuming the move keeps the ScrollView from scrolling while the tip is being
				// pulled.
				return true;
			}
			// A drag back upward, which gives pulled <= 0, hides the tip and lets the ScrollView
			// scroll normally.
			tips.setVisibility(View.GONE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (!refreshing && tips.getVisibility() == View.VISIBLE) {
				// The padding is collapsed on release, so during a refresh the tip is only as tall
				// as its text.
				tips.setPadding(0, 0, 0, 0);
				if (pulled >= threshold) {
					refreshing = true;
					tips.setText("正在刷新...");
					((VipMessage) activity).getnewdata();
				} else {
					tips.setVisibility(View.GONE);
				}
			}
			pulled = 0;
			break;
		}
		return false;
	}

}
