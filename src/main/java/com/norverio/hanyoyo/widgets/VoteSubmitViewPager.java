/*
 * A ViewPager that ignores finger input: it never intercepts touches and returns false from
 * onTouchEvent, so swipes never turn the page and pages change through calls such as
 * setCurrentItem.
 */
package com.norverio.hanyoyo.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 答题用的 ViewPager：不能用手指滑动，只能用上一题/下一题按钮翻页
 */
public class VoteSubmitViewPager extends ViewPager {

	public VoteSubmitViewPager(Context context) {
		super(context);
	}

	public VoteSubmitViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
