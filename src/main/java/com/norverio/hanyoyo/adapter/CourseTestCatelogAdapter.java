/*
 * Course test catalogue list: group rows show each test chapter's name, and child rows show each
 * test item's content name with no icon, because the base default of 0 is kept.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;

import com.norverio.hanyoyo.databean.CourseTestChapterItemData;
import com.norverio.hanyoyo.databean.CourseTestChapterData;

import java.util.List;

/**
 * 课程测试目录：组为章节，子项为测试。点击由 CourseDetailActivity 处理。
 */
public class CourseTestCatelogAdapter extends CatelogAdapter<CourseTestChapterData, CourseTestChapterItemData> {

	public CourseTestCatelogAdapter(Context c, List<CourseTestChapterData> mGroupList,
			List<List<CourseTestChapterItemData>> mChildList) {
		super(c, mGroupList, mChildList);
	}

	@Override
	protected String getGroupName(CourseTestChapterData group) {
		return group.course_test_chapter_name;
	}

	@Override
	protected String getChildName(CourseTestChapterItemData child) {
		return child.course_test_chapter_content_name;
	}
}
