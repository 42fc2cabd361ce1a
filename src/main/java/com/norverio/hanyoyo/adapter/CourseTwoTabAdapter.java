/*
 * Grid adapter for second-level course categories; the base class fills each cell with the
 * category's course_tab_name.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;

import com.norverio.hanyoyo.databean.CourseTabTwoData;

import java.util.ArrayList;

/**
 * 课程二级分类的格子，每格显示分类名
 */
public class CourseTwoTabAdapter extends TwoTabAdapter<CourseTabTwoData> {

	public CourseTwoTabAdapter(Context mContext, ArrayList<CourseTabTwoData> datas) {
		super(mContext, datas);
	}

	@Override
	protected String getName(CourseTabTwoData data) {
		return data.course_tab_name;
	}
}
