// Stand-in for the Baidu map SDK's MapView (no map renderer): a plain view that places marker views at their positions around a centre,
// 0.1 degree of longitude to a third of its width.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {
	private final Map<View, GeoPoint> markers = new HashMap<View, GeoPoint>();
	private GeoPoint center = new GeoPoint(0, 0);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xe8, 0xf0, 0xe0));
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
		requestLayout();
	}

	public void addMarker(GeoPoint point, View marker) {
		markers.put(marker, point);
		addView(marker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void clearMarkers() {
		markers.clear();
		removeAllViews();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Unlike the real map, there are no tiles or projection: both axes share one linear scale,
		// so on a 900-pixel-wide view 100000 micro-degrees span 300 pixels.
		double perE6 = (right - left) / 3.0 / 100000.0;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			GeoPoint p = markers.get(v);
			if (p == null) {
				continue;
			}
			int x = (right - left) / 2 + (int) ((p.getLongitudeE6() - center.getLongitudeE6()) * perE6) - v.getMeasuredWidth() / 2;
			int y = (bottom - top) / 2 - (int) ((p.getLatitudeE6() - center.getLatitudeE6()) * perE6) - v.getMeasuredHeight();
			v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
		}
	}
}
