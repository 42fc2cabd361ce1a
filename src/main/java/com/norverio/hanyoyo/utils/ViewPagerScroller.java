/*
 * Replaces the duration passed to every startScroll call with 500 ms. Scrolls therefore run for a
 * fixed time whatever the caller asks, and all other Scroller behaviour is inherited.
 */
package com.norverio.hanyoyo.utils;

import android.content.Context;
import android.widget.Scroller;

/**
 * 固定 ViewPager 翻页的滑动时间
 */
public class ViewPagerScroller extends Scroller {
	private static final int SCROLL_DURATION = 500;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
	}
}
