/*
 * Countdown for a button: each tick disables it and shows the whole seconds left, and at the end
 * it restores the text captured in the constructor and enables the button again.
 */
package com.sysarix.baocms.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码的倒计时
 */
public class TimeCount extends CountDownTimer {
	private Button button;
	private Activity activity;
	private CharSequence text;

	public TimeCount(long millisInFuture, long countDownInterval, Button button, Activity activity) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.activity = activity;
		this.text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division truncates, so 59999 ms shows as 59秒.
		button.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		// Skipped when the activity is finishing, so the button of a closing screen is left
		// untouched.
		if (!activity.isFinishing()) {
			button.setText(text);
			button.setEnabled(true);
		}
	}
}
