/*
 * Grid adapter for second-level test categories; the base class fills each cell with the
 * category's test_tab_name.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;

import com.norverio.hanyoyo.databean.TestTabTwoData;

import java.util.ArrayList;

/**
 * 测试二级分类的格子，每格显示分类名
 */
public class TestTwoTabAdapter extends TwoTabAdapter<TestTabTwoData> {

	public TestTwoTabAdapter(Context mContext, ArrayList<TestTabTwoData> datas) {
		super(mContext, datas);
	}

	@Override
	protected String getName(TestTabTwoData data) {
		return data.test_tab_name;
	}
}
