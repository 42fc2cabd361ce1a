/*
 * FrameLayout subclass that adds nothing beyond the three standard constructors. The AttributeSet
 * constructors let it be inflated from XML.
 */
package com.norverio.hanyoyo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * JazzyViewPager 包裹页面用的容器（不画边框）
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OutlineContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
