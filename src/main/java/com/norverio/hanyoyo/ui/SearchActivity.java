/*
 * Lets the user search by keyword and shows the matching courses, tests and videos as groups in an
 * expandable list. Tapping an item opens that item's detail screen. A tap on search_txt calls
 * getRecommendDatas, which posts the keyword and the stored user id as JSON. Its async callback
 * rebuilds the shared group_list and child_list, then either creates the adapter or refreshes it,
 * and expands every group. Index i of group_list is the title for the items in child_list at index
 * i.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.SearchContentAdapter;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.BeanHomeRecommendData;
import com.norverio.hanyoyo.databean.HomeCourseData;
import com.norverio.hanyoyo.databean.HomeTestData;
import com.norverio.hanyoyo.databean.HomeVideoData;
import com.norverio.hanyoyo.response.PublicHomeRecommendDataResponData;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class SearchActivity extends Activity {

	/**
	 * Opened from the "adminInfo" preferences file and read only for the stored user id sent with
	 * each search.
	 */
	private SharedPreferences sp;
	private EditText search_edit;
	private TextView search_txt;
	private ExpandableListView search_listview;
	private TextView search_empty_text;

	/**
	 * Created on the first successful response; later responses hand the rebuilt lists to it
	 * through changeData instead of creating a new adapter.
	 */
	private SearchContentAdapter searchContentAdapter;
	/**
	 * Parallel to child_list: both are cleared at the start of each search and refilled together
	 * in the order course, test, video, so the two always have the same length.
	 */
	private List<String> group_list;
	private List<List<BeanHomeRecommendData>> child_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_txt = (TextView) findViewById(R.id.search_txt);
		search_listview = (ExpandableListView) findViewById(R.id.search_listview);
		search_empty_text = (TextView) findViewById(R.id.search_empty_text);
		// The list starts visible and the empty text hidden; only a successful response changes
		// this.
		search_empty_text.setVisibility(View.GONE);
		search_listview.setVisibility(View.VISIBLE);

		group_list = new ArrayList<String>();
		child_list = new ArrayList<List<BeanHomeRecommendData>>();

		search_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty keyword shows a toast and sends no request; TextUtils.isEmpty does not
				// trim, so a keyword of only spaces is still sent.
				if (TextUtils.isEmpty(search_edit.getText().toString())) {
					Common.showToast(SearchActivity.this, R.string.key_null, Gravity.CENTER);
					return;
				}
				getRecommendDatas(search_edit.getText().toString());
			}
		});

		search_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The child's type field picks the detail screen, and only the matching data field
				// (courseData, testData or videoData) is filled for that type.
				BeanHomeRecommendData beanHomeRecommendData = (BeanHomeRecommendData) searchContentAdapter.getChild(groupPosition, childPosition);
				if (beanHomeRecommendData.type == BeanHomeRecommendData.RECOMMEND_COURSE_DATA) {
					Intent intent = new Intent();
					intent.setClass(SearchActivity.this, CourseDetailActivity.class);
					intent.putExtra("courseid", beanHomeRecommendData.courseData.course_id);
					startActivity(intent);
				} else if (beanHomeRecommendData.type == BeanHomeRecommendData.RECOMMEND_TEST_DATA) {
					// Categories 1, 2 and 3 are passed through unchanged to TestDetailActivity;
					// any other category opens nothing.
					if (beanHomeRecommendData.testData.test_category == 1) {
						Intent intent = new Intent();
						intent.setClass(SearchActivity.this, TestDetailActivity.class);
						intent.putExtra("test_id", beanHomeRecommendData.testData.test_id);
						intent.putExtra("test_category", 1);
						startActivity(intent);
					} else if (beanHomeRecommendData.testData.test_category == 2) {
						Intent intent = new Intent();
						intent.setClass(SearchActivity.this, TestDetailActivity.class);
						intent.putExtra("test_id", beanHomeRecommendData.testData.test_id);
						intent.putExtra("test_category", 2);
						startActivity(intent);
					} else if (beanHomeRecommendData.testData.test_category == 3) {
						Intent intent = new Intent();
						intent.setClass(SearchActivity.this, TestDetailActivity.class);
						intent.putExtra("test_id", beanHomeRecommendData.testData.test_id);
						intent.putExtra("test_category", 3);
						startActivity(intent);
					}
				} else if (beanHomeRecommendData.type == BeanHomeRecommendData.RECOMMEND_VIDEO_DATA) {
					Intent intent = new Intent();
					intent.setClass(SearchActivity.this, VideoDetailActivity.class);
					intent.putExtra("video_id", beanHomeRecommendData.videoData.video_id);
					startActivity(intent);
				}
				// Returning true marks the click as handled even when no screen was opened.
				return true;
			}
		});

	}

	/**
	 * 获取搜索资料信息
	 */
	private void getRecommendDatas(String key) {
		// Cleared before the request goes out, so the lists stay empty if the request fails or the
		// server reports no result.
		group_list.clear();
		child_list.clear();
		// The request body is a JSON object with op, key and user_id; user_id falls back to an
		// empty string when none is stored.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "newgetsearchwithkey");
		map.put("key", key);
		map.put("user_id", sp.getString("user_id", ""));
		StringEntity se;
		try {
			// Encoding as UTF-8 keeps non-ASCII keywords intact; the UnsupportedEncodingException
			// this constructor declares is caught at the end.
			se = new StringEntity(new Gson().toJson(map), "UTF-8");
			FinalHttp fh = new FinalHttp();
			fh.post("https://server.example/index.php/Home/HyyapiRead/index", se, null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					// The wrapper holds a result flag plus coursedata, testdata and videodata,
					// each of which a second Gson pass below turns into a typed list.
					PublicHomeRecommendDataResponData publicHomeRecommendDataResponData = new Gson().fromJson(result, PublicHomeRecommendDataResponData.class);
					// When result is false, nothing further happens: the lists stay cleared, the
					// adapter is not told, and visibility is left as it was.
					if (publicHomeRecommendDataResponData.result) {
						// TypeToken anonymous subclasses keep the generic element type, which Gson
						// needs to build lists of the right bean class instead of generic maps.
						Type courseType = new TypeToken<ArrayList<HomeCourseData>>() {
						}.getType();
						Type testType = new TypeToken<ArrayList<HomeTestData>>() {
						}.getType();
						Type videoType = new TypeToken<ArrayList<HomeVideoData>>() {
						}.getType();
						ArrayList<HomeCourseData> coursedatas = new Gson().fromJson(publicHomeRecommendDataResponData.coursedata, courseType);
						ArrayList<HomeTestData> testdatas = new Gson().fromJson(publicHomeRecommendDataResponData.testdata, testType);
						ArrayList<HomeVideoData> videodatas = new Gson().fromJson(publicHomeRecommendDataResponData.videodata, videoType);
						ArrayList<BeanHomeRecommendData> homeRecommendDatas;
						int i;
						// A null or empty category adds neither a title nor a child list. For
						// example, 2 courses, 0 tests and 3 videos give groups [course, video]
						// with child sizes [2, 3].
						if (coursedatas != null && coursedatas.size() > 0) {
							group_list.add(getString(R.string.course));
							homeRecommendDatas = new ArrayList<BeanHomeRecommendData>();
							for (i = 0; i < coursedatas.size(); i++) {
								BeanHomeRecommendData beandata = new BeanHomeRecommendData();
								beandata.type = BeanHomeRecommendData.RECOMMEND_COURSE_DATA;
								beandata.courseData = coursedatas.get(i);
								homeRecommendDatas.add(beandata);
							}
							child_list.add(homeRecommendDatas);
						}
						if (testdatas != null && testdatas.size() > 0) {
							group_list.add(getString(R.string.test));
							homeRecommendDatas = new ArrayList<BeanHomeRecommendData>();
							for (i = 0; i < testdatas.size(); i++) {
								BeanHomeRecommendData beandata = new BeanHomeRecommendData();
								beandata.type = BeanHomeRecommendData.RECOMMEND_TEST_DATA;
								beandata.testData = testdatas.get(i);
								homeRecommendDatas.add(beandata);
							}
							child_list.add(homeRecommendDatas);
						}
						if (videodatas != null && videodatas.size() > 0) {
							group_list.add(getString(R.string.video));
							homeRecommendDatas = new ArrayList<BeanHomeRecommendData>();
							for (i = 0; i < videodatas.size(); i++) {
								BeanHomeRecommendData beandata = new BeanHomeRecommendData();
								beandata.type = BeanHomeRecommendData.RECOMMEND_VIDEO_DATA;
								beandata.videoData = videodatas.get(i);
								homeRecommendDatas.add(beandata);
							}
							child_list.add(homeRecommendDatas);
						}
						// Because the two lists grow together, both are empty exactly when no
						// category had items, and only then is the empty text shown.
						if (group_list.size() == 0 && child_list.size() == 0) {
							search_empty_text.setVisibility(View.VISIBLE);
							search_listview.setVisibility(View.GONE);
						} else {
							search_empty_text.setVisibility(View.GONE);
							search_listview.setVisibility(View.VISIBLE);
						}
						if (searchContentAdapter == null) {
							searchContentAdapter = new SearchContentAdapter(SearchActivity.this, group_list, child_list);
							search_listview.setAdapter(searchContentAdapter);
							// Every group is expanded so results show without tapping a header.
							for (int i1 = 0; i1 < group_list.size(); i1++) {
								search_listview.expandGroup(i1);
							}
							search_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

								@Override
								public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
									// Consuming the group click means the groups can never be
									// collapsed.
									return true;
								}
							});
						} else {
							// The group count can differ from the previous search, so every group
							// is expanded again after the data changes.
							searchContentAdapter.changeData(group_list, child_list);
							for (int i1 = 0; i1 < group_list.size(); i1++) {
								search_listview.expandGroup(i1);
							}
						}
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Failure only reaches the superclass; the previous results have already been
					// cleared, and no message is shown.
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
