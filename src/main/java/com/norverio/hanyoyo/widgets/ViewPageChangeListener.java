/*
 * Highlights the dot of the selected carousel page. Each selection resets every indicator in the
 * array, giving the selected one the selected drawable and all others the normal one; the scroll
 * callbacks do nothing.
 */
package com.norverio.hanyoyo.widgets;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.ImageView;

import com.norverio.hanyoyo.R;

/**
 * 轮播图底部小圆点：选中页的圆点高亮
 */
public class ViewPageChangeListener implements OnPageChangeListener {
	private ImageView[] mIndicators;

	public ViewPageChangeListener(ImageView[] indicators) {
		this.mIndicators = indicators;
	}

	@Override
	public void onPageSelected(int position) {
		// A position outside the array leaves every dot normal.
		for (int i = 0; i < mIndicators.length; i++) {
			if (i == position) {
				mIndicators[i].setBackgroundResource(R.drawable.hot_item_selected);
			} else {
				mIndicators[i].setBackgroundResource(R.drawable.hot_item_normal);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
