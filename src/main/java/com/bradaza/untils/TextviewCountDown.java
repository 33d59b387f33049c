/*
 * Turns a TextView into a 60-second countdown button. settextcount stores the view and context,
 * then starts a TimeCount whose callbacks update that view. While counting, the view cannot be
 * clicked, shows the remaining seconds and is white. When time runs out it reads 重新获取, becomes
 * clickable again and turns black. Each call starts a new, independent timer, and all timers write
 * to whichever view was stored last.
 */
package com.bradaza.untils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.example.bradaza.R;

public class TextviewCountDown {
	private TextView phonecode;
	private Context context;

	public void settextcount(TextView phone, Context context) {
		this.phonecode = phone;
		this.context = context;
		// The timer runs 60000 ms in total with a tick every 1000 ms, giving about sixty onTick
		// calls before onFinish.
		TimeCount time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		time.start();// 开始计时
	}


	/**
	 * 继承CountDownTimer
	 * 
	 * 重写 onTick 方法 每隔countDownInterval毫秒会回调一次onTick()方法
	 * 
	 * 重写 onFinish 方法
	 * 
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * * * @param millisInFuture The number of millis in the future from the
		 * call * to {@link #start()} until the countdown is done and
		 * {@link #onFinish()} * is called. * @param countDownInterval The
		 * interval along the way to * receive {@link #onTick(long)} callbacks.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * 参数 millisUntilFinished 距离计时结束的剩余时长(毫秒)
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is reset on every tick, so the view cannot be clicked again until
			// onFinish.
			phonecode.setClickable(false);
			// Integer division drops the fraction, so 59,400 ms left shows 59.
			phonecode.setText("倒计时:" + millisUntilFinished / 1000 + "秒");
			phonecode.setTextColor(context.getResources().getColor(R.color.white));

		}

		/**
		 * * 计时完毕时触发 * 系统会调用这个方法
		 */
		@Override
		public void onFinish() {
			phonecode.setText("重新获取");
			phonecode.setClickable(true);
			phonecode.setTextColor(context.getResources().getColor(R.color.black));
		}
	}
}
