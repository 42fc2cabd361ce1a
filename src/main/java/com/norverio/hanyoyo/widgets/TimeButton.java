/*
 * Guards a button that asks for a check code: a click first checks the linked phone field and
 * shows a toast if it is empty or fails Common.isPhoneNum. Otherwise it calls the outside listener
 * and disables itself for a 60-second countdown. setEditText must be called before any click,
 * because onClick reads mEditText without a null check.
 */
package com.norverio.hanyoyo.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;

/**
 * 发送验证码按钮：先检查关联的手机号输入框，通过后回调外部监听并倒计时 60 秒
 */
public class TimeButton extends Button implements View.OnClickListener {
	private EditText mEditText;
	private View.OnClickListener mOnClickListener;
	private CountDownTimer mTimer;
	private CharSequence mText;

	public TimeButton(Context context) {
		super(context);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置关联的输入框
	 */
	public void setEditText(EditText editText) {
		this.mEditText = editText;
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
		// Registers this button as the real listener even when l is null, so the validation and
		// countdown still run.
		super.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = mEditText.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Common.showToast(getContext(), R.string.phonenum_null, Gravity.CENTER);
		} else if (!Common.isPhoneNum(phone)) {
			Common.showToast(getContext(), R.string.phonenum_not_irregular, Gravity.CENTER);
		} else {
			if (mOnClickListener != null) {
				mOnClickListener.onClick(this);
			}
			// Saved before the ticks overwrite the label, so onFinish can put it back.
			mText = getText();
			setEnabled(false);
			mTimer = new CountDownTimer(60 * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division truncates, so 59,400 ms left shows 59.
					setText(millisUntilFinished / 1000 + "秒后重新获取");
				}

				@Override
				public void onFinish() {
					setText(mText);
					setEnabled(true);
				}
			}.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
