/*
 * Builds a full-width popup from a layout resource and sets a given drawable as the background of
 * its popfirstshow image. Any key press closes the popup while it shows. The context must be an
 * Activity, because that Activity's display width sizes the popup.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.example.bradaza.R;

public class Popshow extends PopupWindow {

	private int resId;
	private Context context;
	private RelativeLayout popshowrela;
	private int drawresourceid;

	public Popshow(Context context,int resourceId, int drawresourceid) {
		super(context);
		this.context=context;
		this.resId=resourceId;
		this.drawresourceid = drawresourceid;
		initAllPop();
	}
	public void initAllPop(){
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(resId, null);
		popshowrela = (RelativeLayout) view.findViewById(R.id.popshowrela);
		
		ImageView popfirstshow = (ImageView) view.findViewById(R.id.popfirstshow);
		popfirstshow.setBackgroundResource(drawresourceid);
		
		// The root view must be focusable for its key listener to receive events, together with
		// setFocusable(true) on the popup.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// The key is consumed only when it closes the popup; otherwise false lets it pass
				// on.
				if(isShowing()){
					dismiss();
					return true;
				}
				return false;
			}
			
		});
		// Filled from the Activity's default display; only widthPixels is used.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		//设置窗口布局
		setContentView(view);
		// /设置宽度
		setWidth(dm.widthPixels);
		//设置高度
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置窗体后边的背景是透明的
		setBackgroundDrawable(new ColorDrawable(0));
		//表示该窗口可点击里面的东西
		setTouchable(true);
		//设置该窗口能获得焦点
		setFocusable(true);
		//设置该窗口以外的地方可触摸
		setOutsideTouchable(true);	
		
	}
	
	//给主类的view使用
	public RelativeLayout getpopview(){
		// Returns the popshowrela layout found at construction, for the caller to use.
		return popshowrela;
	} 


}
