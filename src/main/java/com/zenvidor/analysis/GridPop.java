/*
 * Builds a popup that shows a list from a layout the caller chooses. The constructor stores the
 * context and layout id, then initAllPop inflates that layout, finds its ListView, and sets the
 * popup's size, focus and dismissal. Callers fill the list through getAllItemGrid and show the
 * popup themselves. Any key press or a touch outside closes it.
 */
package com.zenvidor.analysis;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.bradaza.R;

/**
 * Popwindow界面
 */
public class GridPop extends PopupWindow {
	/**
	 * 当前界面，也就是上下文
	 */
	private Context context;

	/**
	 * 填充popwindow界面
	 */
	public View allView;

	/**
	 * 布局填充器
	 */
	private LayoutInflater layoutInflater;

	/**
	 * 显示popwindow上面的listview列表
	 */
	private ListView poplistview;
	private int resId;

	/**
	 * context must be an Activity, since initAllPop casts it to read the screen size. resid must
	 * name a layout that holds a ListView with id poplistview, or getAllItemGrid returns null.
	 */
	public GridPop(Context context, int resid) {
		super(context);
		this.context = context;
		this.resId = resid;
		initAllPop();
	}

	/**
	 * 初始化popwiindow
	 */
	public void initAllPop() {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		allView = layoutInflater.inflate(resId, null);

		poplistview = (ListView) allView.findViewById(R.id.poplistview);

		allView.setFocusable(true);
		allView.setFocusableInTouchMode(true);

		allView.setFocusableInTouchMode(true);
		// 任意按键关闭弹窗
		allView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes the key only when it actually closed the popup; otherwise the event
				// passes on.
				boolean result = false;
				if (isShowing()) {
					dismiss();
					result = true;
				}
				return result;
			}
		});

		// get the screen's width and height
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		setContentView(allView);

		// Half the screen width, for example 540 px on a 1080 px display; the height follows the
		// content.
		int w = dm.widthPixels / 2;
		setWidth(w);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// setup a popupWindow
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);

	}

	/**
	 * 返回popwindow上的列表
	 */
	public ListView getAllItemGrid() {
		return this.poplistview;
	}

	/**
	 * 返回view布局
	 */
	public View getviewlayou() {
		return this.allView;
	}

}
