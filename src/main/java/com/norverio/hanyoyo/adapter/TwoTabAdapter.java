/*
 * Base grid adapter for category cells: it owns the data list and row recycling, and each subclass
 * only says which text a cell shows. A null list yields an empty grid.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norverio.hanyoyo.R;

import java.util.ArrayList;

/**
 * 二级分类的格子（课程、测试），每格显示分类名
 */
public abstract class TwoTabAdapter<T> extends BaseAdapter {
	private Context context;
	private ArrayList<T> mDatas;

	public TwoTabAdapter(Context mContext, ArrayList<T> datas) {
		this.context = mContext;
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once with their text view cached in the tag; rebinding only resets the
		// text, which is all a cell shows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.two_tab_grid_item, parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(getName(mDatas.get(position)));
		return convertView;
	}

	protected abstract String getName(T data);

	static class ViewHolder {
		TextView tv;
	}
}
