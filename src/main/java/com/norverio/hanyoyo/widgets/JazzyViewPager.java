/*
 * ViewPager that records the object its adapter produced for each position. findViewFromObject
 * maps a position back to its child view by asking the adapter's isViewFromObject about each
 * child.
 */
package com.norverio.hanyoyo.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片轮播用的 ViewPager，只有 Standard 切换效果（无动画）
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	/**
	 * Keys are page positions. Registering a second object for the same position replaces the
	 * first one.
	 */
	private Map<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/**
	 * 返回该位置页面对应的子 View，找不到时返回 null
	 */
	public View findViewFromObject(int position) {
		Object obj = mObjs.get(position);
		if (obj == null || getAdapter() == null) {
			return null;
		}
		// Only the children attached right now are searched, so a page that has not been created
		// yet or has already been removed is not found.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (getAdapter().isViewFromObject(v, obj)) {
				return v;
			}
		}
		return null;
	}
}
