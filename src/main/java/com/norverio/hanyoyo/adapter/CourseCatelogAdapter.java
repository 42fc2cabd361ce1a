/*
 * Course catalogue list: each chapter's name titles a group, and each lesson content item's name
 * labels a child, with the platform play icon in front of every child row.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;

import com.norverio.hanyoyo.databean.CourseChapterContentItemData;
import com.norverio.hanyoyo.databean.CourseChapterData;

import java.util.List;

/**
 * 课程目录：组为章节，子项为视频课时。点击由 CourseDetailActivity 播放。
 */
public class CourseCatelogAdapter extends CatelogAdapter<CourseChapterData, CourseChapterContentItemData> {

	public CourseCatelogAdapter(Context c, List<CourseChapterData> mGroupList,
			List<List<CourseChapterContentItemData>> mChildList) {
		// The outer child list must follow chapter order, since the base class pairs children with
		// groups only by position.
		super(c, mGroupList, mChildList);
	}

	@Override
	protected String getGroupName(CourseChapterData group) {
		return group.course_chapter_name;
	}

	@Override
	protected String getChildName(CourseChapterContentItemData child) {
		return child.course_chapter_content_name;
	}

	// 视频课时前显示播放图标
	@Override
	protected int getChildIcon() {
		return android.R.drawable.ic_media_play;
	}
}
