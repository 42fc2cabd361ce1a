// Stand-in for SwipeMenuListView's BaseSwipListAdapter: a BaseAdapter whose rows may each allow swiping.
package com.baoyz.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

	public boolean getSwipEnableByPosition(int position) {
		return true;
	}
}
