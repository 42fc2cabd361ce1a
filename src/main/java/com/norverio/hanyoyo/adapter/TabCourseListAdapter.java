/*
 * Shows course category tabs as a vertical list of names. The row whose index equals
 * CourseFragment2.mPosition is highlighted, and the others get a flat grey-blue background. Each
 * row is built fresh without reusing convertView, so no highlight carries over from another row.
 * changeData replaces the list and redraws.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.databean.CourseTabData;
import com.norverio.hanyoyo.fragment.CourseFragment2;

import java.util.ArrayList;

public class TabCourseListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CourseTabData> mDatas;
	/**
	 * Static and so shared by all instances; each getView overwrites it, leaving the index of the
	 * last row built.
	 */
	public static int mPosition = 0;

	public TabCourseListAdapter(Context mContext,
	        ArrayList<CourseTabData> tabDatas) {
		this.context = mContext;
		this.mDatas = tabDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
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
		View view = LayoutInflater.from(context).inflate(
		        R.layout.tab_listview_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		mPosition = position;
		tv.setText(mDatas.get(position).course_tab_name);
		// The highlight follows the fragment's static position, not this adapter's mPosition.
		if (position == CourseFragment2.mPosition) {
			view.setBackgroundResource(R.drawable.tongcheng_all_bg01);
			tv.setSelected(true);
		} else {
			view.setBackgroundColor(Color.parseColor("#ECEFF6"));
			tv.setSelected(false);
		}
		return view;
	}

	/**
	 * Keeps the given list itself, not a copy, then redraws every row.
	 */
	public void changeData(ArrayList<CourseTabData> lists) {
		this.mDatas = lists;
		notifyDataSetChanged();
	}

}
