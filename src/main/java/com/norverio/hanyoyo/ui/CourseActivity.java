/*
 * Shows a paged grid of courses for one tab, whose id and name come from the launching intent's
 * "tab_id" and "tab_name" extras. getCourseDataWithTab posts the tab id, page number and stored
 * user_id, then either replaces the list on refresh or appends the next page, reusing or creating
 * CourseAdapter. Pull-down reloads page 1. Pull-up fetches the next page only while pageno is
 * below the server's page count; otherwise a delayed Handler message ends the refresh and shows a
 * no-more-content toast. Tapping a course opens CourseDetailActivity with its course_id.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.CourseAdapter;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.CourseData;
import com.norverio.hanyoyo.response.PublicCourseDataResponData;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class CourseActivity extends Activity {

	private PullToRefreshGridView mPullToRefreshListView;
	private int pageno = 1;//当前页码
	/**
	 * Page count from the server; starting at 1 means a pull-up before the first reply counts as
	 * already on the last page.
	 */
	private int page_size = 1;
	private SharedPreferences sp;
	private ArrayList<CourseData> courseDatas = new ArrayList<CourseData>();
	/**
	 * Remembered so the pull listeners can reload the same tab.
	 */
	private int current_tab_id;
	private CourseAdapter courseAdapter;
	
	private TextView title_txt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);     
		// The launching intent must carry extras, or getExtras() returns null here.
		int tab_id = getIntent().getExtras().getInt("tab_id");
		String tab_name = getIntent().getExtras().getString("tab_name");
	    setContentView(R.layout.fragmentcourse);
		initView();
		title_txt.setText(tab_name);
		getCourseDataWithTab(true, tab_id);
	}
	
	private void initView(){
		mPullToRefreshListView = (PullToRefreshGridView) findViewById(R.id.community_grid);
		title_txt = (TextView) findViewById(R.id.title_txt);
		findViewById(R.id.back_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}});
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								CourseActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						pageno = 1;
						getCourseDataWithTab(true, current_tab_id);
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								CourseActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// With page_size 3: at pageno 3 no request is made; at pageno 1 it becomes
						// 2 and page 2 is appended.
						if (pageno >= page_size) {
							Message msg = new Message();
							msg.what = 100;
							// After one second the handler closes the pull-up indicator and shows
							// the toast.
							mHandler.sendMessageDelayed(msg, 1000);
						} else {
							pageno++;
							getCourseDataWithTab(false, current_tab_id);
						}
					}
				});
		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped item is taken from the adapter at the clicked position.
						CourseData courseData = (CourseData) parent.getAdapter()
								.getItem(position);
						Intent intent = new Intent();
						intent.setClass(CourseActivity.this,
								CourseDetailActivity.class);
						intent.putExtra("courseid", courseData.course_id);
						startActivity(intent);
					}
				});
		
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				if (mPullToRefreshListView != null) {
					mPullToRefreshListView.onRefreshComplete();
				}
				Common.showToast(CourseActivity.this, R.string.no_more_content,
						Gravity.BOTTOM);
			}
		};
	};

    private void getCourseDataWithTab(final boolean isfresh,int tab_id){
		current_tab_id = tab_id;
		// A refresh restarts at page 1 and empties the current list before the request.
		if(isfresh){
			pageno = 1;
		    courseDatas.clear();
		}
	    FinalHttp finalHttp = new FinalHttp();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getcoursewithtab");
		map.put("course_tab_id", tab_id);
		map.put("page_no", pageno);
		map.put("user_id", sp.getString("user_id", ""));
		try {
			finalHttp.post("https://app.example/index.php/Home/ApiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"),
					null, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// The refresh indicator is closed on every reply, before the result is
							// checked.
							if (mPullToRefreshListView != null) {
								mPullToRefreshListView.onRefreshComplete();
							}
							String result = t.toString();
							PublicCourseDataResponData publicDataResponData = new Gson().fromJson(result, PublicCourseDataResponData.class);
							if(publicDataResponData.result){
										page_size = publicDataResponData.course_page_size;
										Type listType = new TypeToken<ArrayList<CourseData>>() {
										}.getType();
										// A refresh replaces the list object, while an append
										// grows the list the existing adapter already holds.
										if(isfresh){
											courseDatas = new Gson().fromJson(publicDataResponData.data, listType);
										}else{
											ArrayList<CourseData> mArrayList = new Gson().fromJson(publicDataResponData.data, listType);
											courseDatas.addAll(mArrayList);
										}
										// Only an append with an existing adapter is a plain
										// notify; a refresh needs a new adapter because
										// courseDatas now refers to a new list.
										if (courseDatas!=null && !isfresh && courseAdapter != null) {
											courseAdapter.notifyDataSetChanged();
										} else if (courseDatas!=null) {
											courseAdapter = new CourseAdapter(CourseActivity.this, courseDatas);
											
											if (mPullToRefreshListView != null) {
												GridView actualListView = mPullToRefreshListView.getRefreshableView();
												actualListView.setAdapter(courseAdapter);
											}
										}
							} else if (!isfresh) {
								// Rolls back the page number so the next pull-up asks for the same
								// page again, e.g. 2 goes to 3 for the request and back to 2 on
								// refusal.
								pageno--;
							}
						}
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// A failed append rolls back the page number in the same way as a
							// refused one.
							if (!isfresh) {
								pageno--;
							}
							if (mPullToRefreshListView != null) {
								mPullToRefreshListView.onRefreshComplete();
							}
						}
						
					});
		} catch (UnsupportedEncodingException e) {
			// Closes the indicator, because no request was sent and no callback will ever close
			// it.
			if (mPullToRefreshListView != null) {
				mPullToRefreshListView.onRefreshComplete();
			}
			e.printStackTrace();
		}
	}
    
}
