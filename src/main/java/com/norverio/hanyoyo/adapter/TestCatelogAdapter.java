/*
 * Test catalogue list: chapters give the group titles through chapter_name, and test papers give
 * the child labels through test_papert_name, matched to groups by position in the base class.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;

import com.norverio.hanyoyo.databean.TestChapterContentItemData;
import com.norverio.hanyoyo.databean.TestChapterData;

import java.util.List;

/**
 * 测试目录：组为章节，子项为试卷。点击由 TestDetailActivity 处理。
 */
public class TestCatelogAdapter extends CatelogAdapter<TestChapterData, TestChapterContentItemData> {

	public TestCatelogAdapter(Context c, List<TestChapterData> mGroupList,
			List<List<TestChapterContentItemData>> mChildList) {
		super(c, mGroupList, mChildList);
	}

	@Override
	protected String getGroupName(TestChapterData group) {
		return group.chapter_name;
	}

	@Override
	protected String getChildName(TestChapterContentItemData child) {
		return child.test_papert_name;
	}
}
