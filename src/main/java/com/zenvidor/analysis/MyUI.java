/*
 * Draws a two-dot page indicator over the image: cyan dots at x 20 and 68 with radius 16, and a
 * red dot. Changepicture places the red dot by page index plus swipe offset and triggers a redraw.
 */
package com.zenvidor.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyUI extends ImageView {

	int position;
	float point_change;
	int point_x = 20;
	int point_y = 15;
	int radius = 16;
	private Paint mrepaint;
	private Paint mbgpaint = new Paint();

	public MyUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		mbgpaint.setColor(Color.CYAN);

		mrepaint = new Paint();
		mrepaint.setColor(Color.RED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < 2; i++) {
			canvas.drawCircle(point_x + i * 3 * (radius), point_y, radius,
					mbgpaint);
		}
		// Position 3 becomes 1, so with offset 0 the red dot lands at 20 + 48 = 68, and an offset
		// of 0.25 moves it 12 further.
		position = position % 2;
		
		// 当前页指示点，随滑动偏移量移动
		canvas.drawCircle(point_x + (radius * 3) * position + 3 * point_change
				* radius, point_y, radius, mrepaint);
	}

	public void Changepicture(int position, float pointChange) {
		this.position = position;
		point_change = pointChange;
		invalidate();
	}

}
